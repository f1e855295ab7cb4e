package unnamed;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;

/**
 * Shown while a book opens: its text and a running gauge.
 */
public final class ProgressForm extends Form {
    public final Gauge gauge = new Gauge(null, false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING);

    public ProgressForm(String text) {
        super(text);
        append(gauge);
    }
}
