/*
 * Holds one evaluation's name, grade, weighing and evaluated flag, plus the name of the subject it
 * belongs to, as a mutable Serializable value. App writes these fields to evaluacion and finds a
 * row by name and subject together, so after setName the object no longer matches its stored row
 * until App's update is called with the old name.
 */
package com.gmail.gmaniliapp.data.models;

import java.io.Serializable;

/**
 * An evaluation of a subject (table evaluacion). The subject is referred to by its name.
 */
public class Evaluation implements Serializable {

    private String name;
    private float grade;
    private float weighing;
    private boolean evaluated;
    /**
     * The only final field: App moves evaluations by rewriting EstaEn in the database, not by
     * changing this object.
     */
    private final String subject;

    public Evaluation(String name, float grade, float weighing, boolean evaluated, String subject) {
        this.name = name;
        this.grade = grade;
        this.weighing = weighing;
        this.evaluated = evaluated;
        this.subject = subject;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getGrade() {
        return grade;
    }

    public void setGrade(float grade) {
        this.grade = grade;
    }

    public float getWeighing() {
        return weighing;
    }

    public void setWeighing(float weighing) {
        this.weighing = weighing;
    }

    public boolean getEvaluated() {
        return evaluated;
    }

    public void setEvaluated(boolean evaluated) {
        this.evaluated = evaluated;
    }

    public String getSubject() {
        return subject;
    }
}
