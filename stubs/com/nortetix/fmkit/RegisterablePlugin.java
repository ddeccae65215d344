// Stand-in for the maker's com.nortetix.fmkit.RegisterablePlugin, which cannot be had. Its licence check is
// the licence server's stand-in: it refuses every key, so a plug-in on it always stays unregistered.
package com.nortetix.fmkit;

import com.nortetix.fmkit.types.FMData;
import com.nortetix.fmkit.types.FMText;
import com.nortetix.fmkit.types.FMType;
import com.nortetix.license.client.InvalidLicenseException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** The base of a plug-in: its licence, version and error reporting, and the entry that FileMaker calls. */
public abstract class RegisterablePlugin {
    /** FileMaker's error code for an error that a plug-in function raised. */
    private static final short PLUGIN_ERROR = 1552;

    private String lastError = "";
    private boolean errorCapture;

    public abstract QuadChar getShortId();

    public abstract String getName();

    public abstract String getHelpText();

    /** @return the context handed to values; this stand-in's holds nothing. */
    public Object getContext() {
        return null;
    }

    /** Asks the licence server to register the key; it refuses every key. */
    protected void defaultRegister(String licenseKey, String registeredTo) throws InvalidLicenseException {
        throw new InvalidLicenseException("The license key could not be verified: " + getName() + " is not registered");
    }

    protected FMType defaultLicenseInfo() {
        return new FMText(getContext(), getName() + ": unregistered");
    }

    /** @return the Implementation-Version of the plug-in's package, from its jar's manifest. */
    protected FMType defaultVersion() {
        return new FMText(getContext(), getClass().getPackage().getImplementationVersion());
    }

    /** @return the message of the last error that a function call raised, empty if none. */
    protected FMType defaultLastError() {
        return new FMText(getContext(), lastError);
    }

    /** @param errorCapture true to report errors only through the last error, without FileMaker's dialog. */
    protected void defaultSetErrorCapture(boolean errorCapture) {
        this.errorCapture = errorCapture;
    }

    /**
     * The entry that FileMaker calls: runs the plug-in function of that name with the calculation's arguments.
     * A last String[] parameter takes the remaining arguments; an argument not given is null.
     *
     * @param result receives the function's result in its first element, null when it gives none
     * @return 0, or FileMaker's error code when the call raised an error
     */
    public short callFunction(String functionName, FMData[] arguments, FMType[] result) {
        result[0] = null;
        try {
            Method method = findFunction(functionName);
            result[0] = (FMType) method.invoke(this, convertArguments(method.getParameterTypes(), arguments));
            return 0;
        } catch (Exception e) {
            Throwable error = e instanceof InvocationTargetException ? e.getCause() : e;
            lastError = error.getMessage() == null ? error.toString() : error.getMessage();
            short code = error instanceof PluginException ? ((PluginException) error).getErrorCode() : PLUGIN_ERROR;
            if (!errorCapture) {
                // what FileMaker's error dialog would show
                System.err.println(getName() + " error " + code + " in " + functionName + ": " + lastError);
            }
            return code;
        }
    }

    private Method findFunction(String functionName) throws NoSuchMethodException {
        for (Method method : getClass().getMethods()) {
            if (method.getName().equals(functionName) && method.isAnnotationPresent(FMFunction.class)) {
                return method;
            }
        }
        throw new NoSuchMethodException("There is no function " + functionName + " in " + getName());
    }

    private Object[] convertArguments(Class<?>[] types, FMData[] arguments) {
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            if (i == types.length - 1 && types[i] == String[].class) {
                String[] optionalParameters = new String[Math.max(0, arguments.length - i)];
                for (int j = 0; j < optionalParameters.length; j++) {
                    optionalParameters[j] = (String) convert(String.class, arguments[i + j]);
                }
                values[i] = optionalParameters;
            } else {
                values[i] = convert(types[i], i < arguments.length ? arguments[i] : null);
            }
        }
        return values;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private Object convert(Class<?> type, FMData argument) {
        if (type == FMData.class) {
            return argument;
        }
        String text = argument == null ? null : argument.getStringData(getContext());
        if (type == boolean.class) {
            try {
                return text != null && Double.parseDouble(text.trim()) != 0;
            } catch (NumberFormatException e) {
                return "true".equalsIgnoreCase(text.trim());
            }
        } else if (type.isEnum()) {
            return text == null ? null : Enum.valueOf((Class) type, text);
        }
        return text;
    }
}
