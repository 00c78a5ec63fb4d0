/*
 * Body element for one interview exchange, filled from the "question" and "answer" keys of an
 * element whose type is "entrevista".
 */
package com.ue.projects.framework.uecmsparser.datatypes.noticia.elements;

public class ElementEntrevistaPreguntaRespuesta extends ParagraphElement {

    private String question;
    private String answer;

    public ElementEntrevistaPreguntaRespuesta() {
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
