package kd.bos.dataentity.resource;

/**
 * Stand-in for the host platform's multilingual resources: the given text is the text, with
 * {0}, {1}, ... replaced by the arguments.
 */
public class ResManager {

    private ResManager() {
    }

    public static String loadKDString(String text, String resourceId, String projectName, Object... args) {
        if (text == null || args == null) {
            return text;
        }
        String result = text;
        for (int i = 0; i < args.length; i++) {
            result = result.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return result;
    }
}
