// Stand-in for the maker's com.nortetix.fmkit.PluginUtils, which cannot be had.
package com.nortetix.fmkit;

import java.net.URL;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Helpers for the arguments and results of plug-in functions. */
public class PluginUtils {
    private static final Pattern DISPOSITION_FILENAME =
            Pattern.compile("filename\\s*=\\s*\"?([^\";]+)\"?", Pattern.CASE_INSENSITIVE);

    /** Each "key=value" parameter, split at the first '='; a parameter without '=' is skipped. */
    public static Properties convertKeyValuesToMap(String[] parameters) {
        Properties properties = new Properties();
        if (parameters != null) {
            for (String parameter : parameters) {
                int equals = parameter == null ? -1 : parameter.indexOf('=');
                if (equals != -1) {
                    properties.setProperty(parameter.substring(0, equals), parameter.substring(equals + 1));
                }
            }
        }
        return properties;
    }

    /** Drops the keys whose value is empty. */
    public static void clearZeroLengthStrings(Properties properties) {
        properties.values().removeIf(value -> value.toString().isEmpty());
    }

    /**
     * @return the named value; else, in the older positional form, parameters[index] when it is given and
     * not a key=value pair; else null.
     */
    public static String backwardsCompatibleProperty(Properties properties, String[] parameters, String name, int index) {
        String value = properties.getProperty(name);
        if (value == null && parameters != null && index < parameters.length
                && parameters[index] != null && parameters[index].indexOf('=') == -1) {
            value = parameters[index];
        }
        return value;
    }

    /** FileMaker's line break is CR: CRLF and LF become CR. */
    public static String convertLineBreaksToFileMaker(String text) {
        return text == null ? null : text.replace("\r\n", "\r").replace('\n', '\r');
    }

    /**
     * @return the filename parameter of the Content-Disposition; else the last segment of the URL's path;
     * else a name made from the content type.
     */
    public static String filenameForUrlContents(URL url, String contentDisposition, String contentType) {
        if (contentDisposition != null) {
            Matcher matcher = DISPOSITION_FILENAME.matcher(contentDisposition);
            if (matcher.find()) {
                return matcher.group(1).trim();
            }
        }
        String path = url.getPath();
        String lastSegment = path.substring(path.lastIndexOf('/') + 1);
        if (!lastSegment.isEmpty()) {
            return lastSegment;
        }
        if (contentType == null) {
            return "download";
        }
        String subtype = contentType.split(";")[0].trim();
        return "download." + subtype.substring(subtype.indexOf('/') + 1);
    }
}
