/*
 * Shows download progress on the BookDetailForm it belongs to. onStart replaces the form's
 * contents with a label, a gauge sized to the expected total and a status line. Each onProgress
 * call moves the gauge and rewrites the status text from the bytes MobiDownloader has read and the
 * time since onStart, and it reports false once the form's current task has been asked to stop.
 */
package unnamed;

import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.StringItem;

/**
 * <code>DownloadProgress</code> is responsible for displaying Progress Information as the download progresses.
 */
public final class DownloadProgress implements FetchListener {


    /**
     * Creates a new instance of DownloadProgress.
     */
    public DownloadProgress(BookDetailForm bookDetailForm, MobiDownloader transfer) {
        this.owner = bookDetailForm;
        progressGauge = null;
        statusItem = null;
        startTime = 0;
        this.transfer = null;
        total = 0;
        this.transfer = transfer;
    }

    public final void onStart(int total){
        this.total = total;
        startTime = System.currentTimeMillis();

        owner.deleteAll();
        owner.append(Messages.get(172));
        statusItem = new StringItem("", "");
        progressGauge = new Gauge("", false, total, 0);
        progressGauge.setPreferredSize(owner.getWidth(), 10);
        owner.append(progressGauge);
        owner.append(statusItem);
    }

    public final void onFinish() {
        //GUI listener doesn't need to trigger an action on finish
    }

    public final void onCancel() {
        //GUI doesn't need to trigger an action on cancel
    }

    /**
     * After a stop request it returns false without touching the display.
     */
    public final boolean onProgress(int progress){
        if (BookDetailForm.getTask(owner).stopRequested) {
            return false;
        }
        progressGauge.setValue(progress);

        // The first status figure is bytes per millisecond, with deltaT clamped to 1 in the first
        // five seconds so it never divides by zero. After five seconds the remaining time in
        // seconds is added: deltaT 10000, total 100 and progress 25 give 10000 * 75 / 25 / 1000 =
        // 30.
        long deltaT = System.currentTimeMillis() - startTime;
        long bytesRead = transfer.getBytesRead();

        if(deltaT > 5000) {
            long timeLeft = deltaT * (total - progress) / Math.max(1,progress)/1000;
            statusItem.setText(Messages.getFormatted(173, new String[]{""+bytesRead/deltaT, ""+bytesRead/1024}) + Messages.getFormatted(174, new String[]{timeLeft+""}));
        } else {
            statusItem.setText(Messages.getFormatted(173,new String[]{""+bytesRead/Math.max(1,deltaT), ""+bytesRead/1024}));
        }

        return true;
    }

    private Gauge progressGauge;
    private StringItem statusItem;
    private long startTime;
    private MobiDownloader transfer;
    private int total;
    public final BookDetailForm owner;
}
