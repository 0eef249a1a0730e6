package de.drariren.bea.beaToolkit.reflection;

import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Reads and writes attributes by name through a Map entry, a declared field or an accessor method;
 * most lookup failures are logged and give null or no change.
 */
@SuppressWarnings("squid:S1118")
public final class ReflectionHelper {
  private static final Logger LOG = LogManager.getLogger(ReflectionHelper.class);

  private ReflectionHelper() {
    // use static methods
  }

  /**
   * "a.b.c" becomes the chain [a, b, c].
   */
  public static Object getAttributeValue(Object object, String attributeChain) {
    return getAttributeValue(object, Arrays.asList(attributeChain.split("\\.")));
  }

  public static Object getAttributeValue(Object object, List<String> attributeChain) {
    return getAttributeValue(object, attributeChain.toArray(new String[attributeChain.size()]), 0,
            attributeChain.size());
  }

  public static Object getAttributeValue(Object object, String[] attributeChain, int startIndex, int afterEndIndex) {
    if (object == null) {
      return null;
    }

    Object value = object;

    for (int i = startIndex; i < afterEndIndex; i++) {
      // A null reached mid-chain throws with the path walked so far, e.g. "a.b." when a.b is null.
      if (value == null) {
        StringBuffer buffer = new StringBuffer();

        for (int ii = 0; ii < i; ii++) {
          buffer.append(attributeChain[ii]).append('.');
        }
        throw new NullPointerException(buffer.toString());
      }

      value = getSimpleAttributeValue(value, attributeChain[i]);
    }

    return value;
  }

  /**
   * Fills the attribute with the given attribute chain with the given value.
   *
   * @param object         The object of which the chained attribute should be set.
   * @param attributeChain The chain of property names. The last element of the chain is taken to fill with the given value.
   * @param startIndex     The valid start index in the attribute chain array.
   * @param targetValue    The value that shall be written to the attribute at the end of the given chain.
   */
  public static void setAttributeValue(Object object, String[] attributeChain, int startIndex, Object targetValue) {
    // Resolves all but the last name; a chain of one uses object itself as parent.
    Object parent = getAttributeValue(object, attributeChain, startIndex, attributeChain.length - 1);
    String attributeName = attributeChain[attributeChain.length - 1];
    setSimpleAttributeValue(parent, attributeName, targetValue);
  }

  public static void setSimpleAttributeValue(Object parent, String attributeName, Object targetValue) {
    // A null parent, e.g. a null second-to-last value in the chain, makes the write a no-op.
    if (parent == null) {
      return;
    }

    if (parent instanceof Map<?, ?>) {
      ((Map<String, Object>) parent).put(attributeName, targetValue);
    }

    try {
      // Only fields declared on this exact class are seen; inherited or inaccessible ones fall
      // through to the setter search.
      parent.getClass().getDeclaredField(attributeName).set(parent, targetValue);
    } catch (NoSuchFieldException | IllegalAccessException e) {
      LOG.trace("no public field for " + attributeName);
      try {
        Method setter = getSetter(parent.getClass(), attributeName, targetValue);
        if (setter == null) {
          setter = getSetter(parent.getClass().getSuperclass(), attributeName, targetValue);
        }
        if (setter == null) {
          setter = getSetter(parent.getClass().getSuperclass().getSuperclass(), attributeName, targetValue);
        }
        if (setter != null) {
          setter.invoke(parent, targetValue);
        }
      } catch (ReflectiveOperationException eo) {
        LOG.warn(
                "no write access to attribute " + attributeName + " in class " + parent.getClass().getName());
      }
    }
  }

  /**
   * "name" gives "setName", and only one-parameter methods declared on clazz itself match. A null
   * value fits any parameter type; a boxed value fits its matching primitive one.
   */
  private static Method getSetter(Class<?> clazz, String attributeName, Object targetValue) {
    // the class hierarchy may end before the looked up level
    if (clazz == null) {
      return null;
    }
    String methodName = "set" + Character.toUpperCase(attributeName.charAt(0)) + attributeName.substring(1);
    Method[] methods = clazz.getDeclaredMethods();
    for (Method m : methods) {
      if (m.getName().equals(methodName) && (m.getParameterTypes().length == 1)) {
        if ((targetValue == null) || MethodType.methodType(m.getParameterTypes()[0]).wrap().returnType()
                .isAssignableFrom(targetValue.getClass())) {
          return m;
        }
      }
    }
    return null;
  }

  /**
   * A Map yields its entry, or null if the name is absent.
   */
  public static Object getSimpleAttributeValue(Object value, String attributeName) {
    if (value instanceof Map<?, ?>) {
      return ((Map<?, Object>) value).get(attributeName);
    }

    try {
      return value.getClass().getDeclaredField(attributeName).get(value);
    } catch (NoSuchFieldException | IllegalAccessException e) {
      LOG.trace("no public field for " + attributeName);

      try {
        Method getter = getGetter(attributeName, value.getClass());
        if (getter == null) {
          return null;
        }
        return getter.invoke(value);
      } catch (ReflectiveOperationException eo) {
        LOG.warn("no access to attribute " + attributeName + " in class " + value.getClass().getName());
        return null;
      }
    }
  }

  private static Method getGetter(String attributeName, Class<?> clazz)
          throws NoSuchMethodException, SecurityException {
    attributeName = Character.toUpperCase(attributeName.charAt(0)) + attributeName.substring(1);
    String methodName = "get" + attributeName;

    // getX is tried first, then isX, which is kept only when it returns Boolean or boolean; if isX is absent,
    // the exception reaches the caller, which logs and returns null.
    try {
      return clazz.getMethod(methodName);
    } catch (NoSuchMethodException e) {
      methodName = "is" + attributeName;
      Method m = clazz.getMethod(methodName);
      Class<?> valueType = m.getReturnType();
      return (valueType.equals(Boolean.class) || valueType.equals(boolean.class)) ? m : null;
    }
  }

  /**
   * Retrieves all methods from the given class, whose names are starting with "set".
   *
   * @param clazz The class whose setter methods shall be retrieved.
   * @return The found setter methods.
   */
  public static Method[] getSettersFromClass(Class<?> clazz) {
    return getMethodsFromClassWhichStartWith(clazz, 1, "set");
  }

  public static Method[] getGettersFromClass(Class<?> clazz) {
    // Zero-argument get or is methods, with getClass excluded.
    return getMethodsFromClassWhichStartWith(clazz, 0, "get", "is");
  }

  private static Method[] getMethodsFromClassWhichStartWith(Class<?> clazz, int dependentParameterCount,
          String... startsWithInMethodName) {
    List<Method> methodsFound = new ArrayList<>();
    Method[] methods = clazz.getMethods();

    for (int i = 0; i < methods.length; i++) {
      for (String s : startsWithInMethodName) {
        if (methods[i].getName().startsWith(s) && !"getClass".equals(methods[i].getName())
                && (methods[i].getParameterTypes().length == dependentParameterCount)) {
          methodsFound.add(methods[i]);
        }
      }
    }

    return methodsFound.toArray(new Method[methodsFound.size()]);
  }

}
