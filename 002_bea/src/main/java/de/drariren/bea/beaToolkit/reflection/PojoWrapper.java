/*
 * Builds an object of a given class through its no-argument constructor and writes every map entry
 * into it by attribute name using ReflectionHelper.
 */
package de.drariren.bea.beaToolkit.reflection;

import java.util.Map;

public class PojoWrapper {

	public static <T> T getInitializedPojo(Map<String, Object> data, Class<T> clazz)
            throws ReflectiveOperationException {
        T pojo = clazz.newInstance();
	    
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            // An entry whose name matches no field or setter leaves the object unchanged, and a
            // null map throws NullPointerException.
            ReflectionHelper.setSimpleAttributeValue(pojo, entry.getKey(), entry.getValue());
        }

        // returns the initialized pojo
        return pojo;
    }
}
