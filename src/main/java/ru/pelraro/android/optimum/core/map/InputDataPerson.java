/*
 * Holds the person, optional visit and selected agent ids that PersonStorage fields are evaluated
 * against; params is not set by the constructor but by PersonStorage for each evaluation.
 */
package ru.pelraro.android.optimum.core.map;

import java.util.Collection;

import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Visit;

public class InputDataPerson {
    public Person person;
    public Visit visit;
    public Collection<Integer> selectedAgents;
    
    public String[] params;
    
    public InputDataPerson(Person person, Visit visit, Collection<Integer> selectedAgents) {
        this.person = person;
        this.visit = visit;
        this.selectedAgents = selectedAgents;
    }
}
