package com.gmail.gmaniliapp.data.models;

import java.util.List;

/**
 * A subject and its evaluations, one row of the subjects list.
 */
public class SubjectWithEvaluations {

    private final Subject subject;
    private final List<Evaluation> evaluations;

    public SubjectWithEvaluations(Subject subject, List<Evaluation> evaluations) {
        this.subject = subject;
        this.evaluations = evaluations;
    }

    public Subject getSubject() {
        return subject;
    }

    public List<Evaluation> getEvaluations() {
        return evaluations;
    }
}
