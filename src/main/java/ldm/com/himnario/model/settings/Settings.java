/*
 * Empty model class with a no-argument constructor and no state.
 */
package ldm.com.himnario.model.settings;

public class Settings {

    public Settings() {
    }
}
