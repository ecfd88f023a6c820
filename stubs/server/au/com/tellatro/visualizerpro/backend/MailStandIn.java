package au.com.tellatro.visualizerpro.backend;

import java.util.ArrayList;
import java.util.List;

/**
 * Mail stand-in of the backend stand-in (see BackendServer). It replaces the backend's outgoing
 * mail (the email confirmation and password reset mails), which cannot be sent here: each mail is
 * printed on standard output and kept, with its link, for a person or a test to open.
 */
public final class MailStandIn {

    /** One mail: its recipient, subject and the link it carries. */
    public static final class Mail {
        public final String to;
        public final String subject;
        public final String link;

        Mail(String to, String subject, String link) {
            this.to = to;
            this.subject = subject;
            this.link = link;
        }
    }

    private static final List<Mail> SENT = new ArrayList<>();

    private MailStandIn() {
    }

    static synchronized void send(String to, String subject, String link) {
        SENT.add(new Mail(to, subject, link));
        System.out.println("[mail stand-in] to " + to + ": " + subject + ": " + link);
    }

    public static synchronized List<Mail> sent() {
        return new ArrayList<>(SENT);
    }

    public static synchronized List<String> sentLinks() {
        List<String> links = new ArrayList<>();
        for (Mail mail : SENT) {
            links.add(mail.link);
        }
        return links;
    }

    /** The link of the last mail sent to this address (case ignored), or null. */
    public static synchronized String lastLinkTo(String email) {
        for (int i = SENT.size() - 1; i >= 0; i--) {
            if (SENT.get(i).to.equalsIgnoreCase(email)) {
                return SENT.get(i).link;
            }
        }
        return null;
    }

    static synchronized void clear() {
        SENT.clear();
    }
}
