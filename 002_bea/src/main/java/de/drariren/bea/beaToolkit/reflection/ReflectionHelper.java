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
 * Reads and writes attributes by name on Maps and plain objects. The order is map entry, then an
 * accessible declared field, then an accessor; most failures are logged and give null or no write
 * instead of an exception.
 */
public final class ReflectionHelper {
    private static final Logger LOG = LogManager.getLogger(ReflectionHelper.class);

    private ReflectionHelper() {
    }

    /**
     * Gets the value of an attribute of an object
     * 
     * @param object the target object
     * @param attributeName the attribute name
     * @return the value
     */
    public static Object getAttributeValue(Object object, String attributeName) {
        // Split at every dot, e.g. "a.b.c" gives [a, b, c].
        return getAttributeValue(object, Arrays.asList(attributeName.split("\\.")));
    }

    /**
     * Gets the value of an attribute of an object
     * 
     * @param object the target object
     * @param attributeChain the Chain of attribute names
     * @return the value
     */
    public static Object getAttributeValue(Object object, List<String> attributeChain) {
        return getAttributeValue(object, attributeChain.toArray(new String[attributeChain.size()]), 0,
                attributeChain.size());
    }

    /**
     * Gets the value of an attribute of an object
     * 
     * @param object the target object
     * @param attributeChain the Chain of attribute names
     * @param starts der startpunkt
     * @param ends das ende (exklusive)
     * @return the value
     */
    public static Object getAttributeValue(Object object, String[] attributeChain, int starts, int ends) {
        // null  bleibt null
        if (object == null) {
            return null;
        }
        Object value = object;
        // Walks names from starts up to ends, ends excluded. A null met before the last step
        // throws a NullPointerException listing the names before it: chain [a, b, c] with a null
        // gives "a.". A null from the last step is simply returned.
        for (int pos = starts; pos < ends; ++pos) {
            // ansonsten attribute für attribute auflösen. Falls ein Teil in der Kette null ist, fliegt eine 
            // passende exception (null hat kein feld)
            if (value == null) {
                StringBuffer buffer = new StringBuffer();
                for (int i = 0; i < pos; ++i) {
                    buffer.append(attributeChain[i]).append('.');
                }
                throw new NullPointerException(buffer.toString());
            }
            value = getSimpleAttributeValue(value, attributeChain[pos]);
        }
        return value;
    }

    /**
     * Sets the value of an attribute of an object
     * 
     * @param object the target object
     * @param attributeChain the Chain of attribute names
     * @param starts der startpunkt
     * @param value the new value
     */
    public static void setAttributeValue(Object object, String[] attributeChain, int starts, Object value) {
        // umhängen und nochmal anpassen:
        Object parent = getAttributeValue(object, attributeChain, starts, attributeChain.length - 1);
        // The parent is resolved over all names but the last, and only the last is set; a null
        // parent makes the set a silent no-op.
        String remaining = attributeChain[attributeChain.length - 1];
        setSimpleAttributeValue(parent, remaining, value);
    }

    /**
     * Sets the value of a simple attribute of an object
     * 
     * @param parent the target object
     * @param attributeName the attribute name
     * @param value the value
     */
    public static void setSimpleAttributeValue(Object parent, String attributeName, Object value) {
        // wenn das parent null ist
        if (parent == null) {
            // NullPointerException verhindern und gleich per nichtstun den
            // Fehler einfach ignorieren
            return;
        }

        // wenn das parent eine Map ist ...
        if (parent instanceof Map) {
            // ... dann direkt per io das richtig setzen
            @SuppressWarnings("unchecked")
            Map<String, Object> map = (Map<String, Object>) parent;
            map.put(attributeName, value);
            return;
        }

        // wir versuchen uns direkt am Feld...
        try {
            // Only a field declared on the runtime class and reachable without setAccessible is
            // written; a private field raises IllegalAccessException and falls through to the
            // setter search.
            parent.getClass().getDeclaredField(attributeName).set(parent, value);
            // wenn das geht, sind wir fertig
            return;
        }
        // nein? dann ...
        catch (NoSuchFieldException | IllegalAccessException e) {
            // nicht weiter wundern sondern mit den GETTERS/SETTERS probieren
            LOG.trace("no public field for " + attributeName);
        }

        // wir starten die suche des passenden setters durch...
        try {
            // suchen wir begrenzt nach dem /accessor/
            Method setter = getSetter(parent.getClass(), attributeName, value);

            // wenn wir ihn noch nicht haben, suchen wir in der ersten Superklasse oberhalb
            if (setter == null) {
                // getDeclaredMethods covers one class only, so the class and at most two
                // superclasses are searched; a setter declared higher up is not found.
                setter = getSetter(parent.getClass().getSuperclass(), attributeName, value);
            }

            // wenn wir ihn noch nicht haben, suchen wir in der zweiten Superklasse oberhalb
            if (setter == null && parent.getClass().getSuperclass() != null) {
                setter = getSetter(parent.getClass().getSuperclass().getSuperclass(), attributeName, value);
            }

            // NOCH nicht? NA DANN NICHTS!
            if (setter != null) {
                // Without a matching setter the value is dropped with no warning.
                setter.invoke(parent, value);
            }
        }
        // wenn zu irgendeinem PUNKT irgendwas NICHT geklappt hat, bleibt nur logging-spam
        catch (ReflectiveOperationException e) {
            // Also covers an exception thrown inside the setter (InvocationTargetException); it is
            // only logged.
            LOG.warn("no write access to attribute " + attributeName + " in class " + parent.getClass().getName());
        }
    }

    /**
     * versucht, einen "set(attributeName)" der klasse zu finden, der mit dem wert {Ob} kompatibel ist.
     * 
     * @param clazz die zu durchsuchenden klasse
     * @param attributeName der attributname
     * @param Ob der wert
     * @return methode
     */
    private static Method getSetter(Class<?> clazz, String attributeName, Object Ob) {
        // keine klasse (oberhalb von Object), kein setter
        if (clazz == null) {
            // A null class, as returned by getSuperclass above Object, has no setter. The name
            // searched is "set" plus the attribute with its first letter upper-cased, e.g.
            // "betreff" gives "setBetreff".
            return null;
        }
        // wir stricken mal den methoden namen
        String methodName = "set" + Character.toUpperCase(attributeName.charAt(0)) + attributeName.substring(1);
        // und klopfen durch alle methoden dieser Klasse
        for (Method method : clazz.getDeclaredMethods()) {
            // wenn es was kandidatiges ist...
            if (method.getName().equals(methodName) && method.getParameterTypes().length == 1
                    && (Ob == null || MethodType.methodType(method.getParameterTypes()[0]).wrap().returnType()
                            .isAssignableFrom(Ob.getClass()))) {
                // wollen wir das haben. das sind genau richtig...
                return method;
            }
        }
        // The first declared one-parameter method of that name wins if it accepts the value's
        // class; a null value accepts any.
        return null;
    }

    /**
     * Gets the value of a simple attribute of an object
     * 
     * @param value the target object
     * @param attributeName the attribute name
     * @return the value
     */
    public static Object getSimpleAttributeValue(Object value, String attributeName) {
        // wenn das value eine Map ist ...
        if (value instanceof Map) {
            // ... dann direkt per io das richtig lesen
            @SuppressWarnings("unchecked")
            Map<String, Object> map = (Map<String, Object>) value;
            // A missing key and a stored null both read as null.
            return map.get(attributeName);
        }

        // wir versuchen uns bei dieser Klasse direkt am Feld
        try {
            // Only a declared, accessible field of the runtime class is read here; anything else
            // falls back to a getter. A null target is not checked and throws at getClass.
            return value.getClass().getDeclaredField(attributeName).get(value);
            // wenn das GELINGT sind wir schon fertig...
        }
        // ah ja. WIE ERWARTET nicht geklappt...
        catch (NoSuchFieldException | IllegalAccessException e) {
            LOG.trace("no public field for " + attributeName);
        }

        // dann versuchen wir uns lesend am getter abzurackern.
        try {
            // wir versuchen, es irgendwie heraus zu finden...
            Method getter = getGetter(attributeName, value.getClass());
            // wenn wir den nicht wiederfinden...
            if (getter == null) {
                // egal. wir geben halt nix zurück...
                return null;
            }
            // ansonsten geben wir das zeugs zurück
            return getter.invoke(value);
        }
        // wenn das nicht geht, wird nur geloggt
        catch (ReflectiveOperationException e) {
            // A missing "is" getter and an exception inside the getter both land here and read as
            // null, like a real null.
            LOG.warn("no access to attribute " + attributeName + " in class " + value.getClass().getName());
            return null;
        }
    }

    /**
     * probiert den passenden getter im value zu finden
     * 
     * @param attribute der attributname
     * @param clazz die Klasse, die durchsucht werden soll
     * @return methode
     * @throws NoSuchMethodException wenn nix
     * @throws SecurityException bei fehlendem zugriff
     */
    private static Method getGetter(String attribute, Class<?> clazz) throws NoSuchMethodException, SecurityException {
        // basis für den namen
        String attributeAllCaps = Character.toUpperCase(attribute.charAt(0)) + attribute.substring(1);
        // der name des gesuchten getters
        String methodName = "get" + attributeAllCaps;
        // wir suchen gehen nochmal alternativ einen is getter
        String methodNameIs = "is" + attributeAllCaps;
        // getMethod sees public methods, inherited ones too, unlike the setter search. "get" is
        // tried first; an "is" method counts only if its declared return type is
        // java.lang.Boolean or boolean.
        try {
            // versuchen wir ganz einfach den getter
            return clazz.getMethod(methodName);
        }
        catch (NoSuchMethodException e) {
            // wenn es keiner ist, versuchen wir den is getter
            Method method = clazz.getMethod(methodNameIs);
            // ist dieser is getter auch wirklch einer, der ein wahrheitswert liefert?
            return method.getReturnType().equals(Boolean.class) || method.getReturnType().equals(boolean.class)
                    ? method : null;
        }
    }

    /**
     * liefert alle 'setter()' für die übergebene klasse zurück
     * 
     * @param clazz zu testende klasse
     * @return liste der 'setter()'
     */
    public static Method[] getSettersFromClass(Class<?> clazz) {
        return getMethodsFromClassWhichStartWith(clazz, 1, "set");
    }

    /**
     * liefert alle 'getter()' oder 'is()' für die übergebene klasse zurück
     * 
     * @param clazz zu testende klasse
     * @return liste der 'getter()' / 'is()'
     */
    public static Method[] getGettersFromClass(Class<?> clazz) {
        // getClass is excluded so Object's getter does not show up.
        return getMethodsFromClassWhichStartWith(clazz, 0, "get", "is");
    }

    /**
     * sucht alle methoden heraus, die irgendwie mit den angegebenen präfixen beginnen
     * 
     * @param clazz die zu durchsuchende klasse
     * @param params_count anzahl zu übergebender parameter
     * @param mthdsStartWith eines oder mehrere präfixe
     * @return methoden
     */
    private static Method[] getMethodsFromClassWhichStartWith(Class<?> clazz, int params_count, String... mthdsStartWith) {
        // daher kommt...
        List<Method> setters = new ArrayList<>();

        // ... alle methoden aus der klasse.
        Method[] methods = clazz.getMethods();

        // schmeißt alles raus, was ned passt
        for (int i = 0; i < methods.length; i++) {
            for (String startWith : mthdsStartWith) {
                if (methods[i].getName().startsWith(startWith) && !"getClass".equals(methods[i].getName())
                        && methods[i].getParameterTypes().length == params_count) {
                    setters.add(methods[i]);
                }
            }
        }

        return setters.toArray(new Method[setters.size()]);
    }
}
