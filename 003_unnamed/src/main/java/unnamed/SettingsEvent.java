package unnamed;

/**
 * A task could not run because a setting it needs is missing.
 */
public class SettingsEvent extends Event {
}
