package de.drariren.bea.beaToolkit.reflection;

import java.util.Map;

@SuppressWarnings("squid:S1118")
public class PojoWrapper
{

  private PojoWrapper()
  {
    // use static methods
  }

  /**
   * Creates a new object of the given target type and calls its setters with the property values from the given data source map. The assumption is, that the property names directly
   * match to the respective attribute names.
   * 
   * @param data The source data map.
   * @param targetType The target class.
   * @return The initialized object.
   * @throws ReflectiveOperationException If something went wrong with the accessing the attributes or calling the setters.
   *           Hopefully never happen.
   */
  public static <T> T getInitializedPojo(final Map<String, Object> data, final Class<T> targetType) throws ReflectiveOperationException
  {
    // The target type needs an accessible no-argument constructor; an empty map returns the object
    // as constructed.
    final T pojo = targetType.newInstance();

    for (Map.Entry<String, Object> entry : data.entrySet())
    {
      // Keys without a matching field or setter are skipped, and setter failures are logged rather
      // than thrown.
      ReflectionHelper.setSimpleAttributeValue(pojo, entry.getKey(), entry.getValue());
    }

    return pojo;

  }
}
