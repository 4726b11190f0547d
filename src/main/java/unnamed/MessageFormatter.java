package unnamed;

public final class MessageFormatter {
    /**
     * Fills each %s in the template with the next argument, in order. Placeholders left over
     * once the arguments run out stay as they are.
     */
    public static String format(String template, Object[] args) {
        StringBuilder sb = new StringBuilder();
        int start = 0;
        for (Object arg : args) {
            int index = template.indexOf("%s", start);
            if (index < 0) {
                break;
            }
            sb.append(template, start, index).append(arg);
            start = index + 2;
        }
        return sb.append(template, start, template.length()).toString();
    }
}
