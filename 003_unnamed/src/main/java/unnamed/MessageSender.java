package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.HttpConnection;

/**
 * Sends a mail (to, subject, body) or an SMS (number, text) on its own thread. The phone has no
 * mail API and no SMS API here, so both go over HTTP to a messaging gateway whose base URL is a
 * setting: the MIDlet suite attribute Message-Gateway, else the system property message.gateway
 * (e.g. http://127.0.0.1:8082/). A mail is posted to gateway + "mail" as a "To:" and a "Subject:"
 * line, a blank line and the body; an SMS to gateway + "sms" as a "To:" line, a blank line and the
 * text. Fires SentEvent when the gateway accepts the message (HTTP 200), SettingsEvent when there
 * is no gateway setting, an ErrorEvent otherwise; nothing once the send was unregistered.
 */
public class MessageSender extends TaskBase implements Runnable {
  
  private static Logger log = Logger.getLogger(MessageSender.class);
  private String to;
  /** Null for an SMS. */
  private String subject;
  private String text;
  
  public MessageSender(String to, String text) {
    this(to, null, text);
  }
  
  public MessageSender(String to, String subject, String text) {
    this.to = to;
    this.subject = subject;
    this.text = text;
  }
  
  /** Starts the send; the handle returned is registered in ThreadRegistry until it ends. */
  public Object start() {
    Thread worker = new Thread(this);
    ThreadRegistry.register(worker);
    worker.start();
    return worker;
  }
  
  public void run() {
    Event outcome;
    String gateway = Screens.getMidlet().getAppProperty("Message-Gateway");
    if (gateway == null) {
      gateway = System.getProperty("message.gateway");
    }
    if (gateway == null) {
      outcome = new SettingsEvent();
    } else {
      StringBuffer message = new StringBuffer("To: ").append(to).append('\n');
      if (subject != null) {
        message.append("Subject: ").append(subject).append('\n');
      }
      message.append('\n').append(text);
      try {
        byte[] body = message.toString().getBytes("UTF-8");
        HttpConnection conn = openPost(gateway + (subject == null ? "sms" : "mail"), body.length);
        if (conn == null) {
          // openPost has fired its error.
          ThreadRegistry.unregister(Thread.currentThread());
          return;
        }
        output = conn.openOutputStream();
        output.write(body);
        output.close();
        output = null;
        outcome = conn.getResponseCode() == HttpConnection.HTTP_OK ? (Event) new SentEvent()
            : new HttpErrorEvent(3);
      } catch (ConnectionNotFoundException e) {
        outcome = new HttpErrorEvent(4);
      } catch (Exception e) {
        log.error("Message not sent", e);
        outcome = new HttpErrorEvent(3);
      } finally {
        closeConnection();
      }
    }
    if (ThreadRegistry.isRegistered(Thread.currentThread())) {
      ThreadRegistry.unregister(Thread.currentThread());
      fireEvent(outcome);
    }
  }
}
