package ldm.com.himnario.model.common;

/**
 * Comment types, sent to the server as "type".
 */
public class Option {

    public static final String TYPE_HYMNAL = "HYMNAL";
    public static final String TYPE_HYMNAL_DAY = "HYMNAL_DAY";
    public static final String TYPE_GENNERAL = "GENERAL";
}
