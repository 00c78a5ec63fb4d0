package com.ue.projects.expansion.datatypes.ajustes;

/**
 * Contact mail data read by ContactoParser: recipient, subject and body of the mail the user sends.
 */
public class Contacto {

    private final String to;
    private final String subject;
    private final String body;

    public Contacto(String to, String subject, String body) {
        this.to = to;
        this.subject = subject;
        this.body = body;
    }

    public String getTo() {
        return to;
    }

    public String getSubject() {
        return subject;
    }

    public String getBody() {
        return body;
    }
}
