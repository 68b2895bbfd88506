/*
 * Holds one linear row of the solver in the form subject = constant + sum of coefficient times
 * variable, with the terms kept in a RowVariables list. The create methods fill a fresh row from
 * three variables and an offset. pivot moves a chosen variable into the subject slot and rescales
 * the rest. The two substitution methods fold a fixed variable, or another row's subject
 * definition, into this row. pickPivot chooses the variable to pivot on, and a row left with no
 * terms is marked done and flags the LinearSystem.
 */
package solver;

import lib.SolverCache;

import java.util.ArrayList;

public class SolverRow {
    public SolverVariable subject = null;
    public float constant = 0.0f;
    public final ArrayList constraints;
    /**
     * Set when a substitution leaves no terms; LinearSystem.hasEmptyRow is raised at the same
     * time.
     */
    public boolean done;
    public final RowVariables variables;

    public SolverRow(SolverCache cache) {
        this.constraints = new ArrayList();
        this.done = false;
        final RowVariables variables = new RowVariables(this, cache);
        this.variables = variables;
    }

    public final void addError(final LinearSystem linearSystem, final int strength) {
        // Two error variables of the given strength enter with opposite signs, +1 and -1.
        variables.put(linearSystem.createErrorVariable(strength), 1.0f);
        variables.put(linearSystem.createErrorVariable(strength), -1.0f);
    }

    /**
     * A nonzero value is stored in constant as its absolute value; a negative value flips every
     * coefficient instead, and 0 leaves constant unchanged. Example: value -3 gives constant 3,
     * with first +1, second -1 and third -1. Because put overwrites, a variable passed twice keeps
     * its last coefficient.
     */
    public final void createRowGreaterThan(final SolverVariable first, final SolverVariable second, final SolverVariable third, int value) {
        boolean negative = false;
        if (value != 0) {
            if (value < 0) {
                value *= -1;
                negative = true;
            }
            else {
                negative = false;
            }
            constant = value;
        }
        else {
            negative = false;
        }
        if (!negative) {
            variables.put(first, -1.0f);
            variables.put(second, 1.0f);
            variables.put(third, 1.0f);
        }
        else {
            variables.put(first, 1.0f);
            variables.put(second, -1.0f);
            variables.put(third, -1.0f);
        }
    }

    /**
     * Same as createRowGreaterThan except that third takes the opposite sign. Example: value 4
     * gives constant 4, with first -1, second +1 and third -1.
     */
    public final void createRowLowerThan(final SolverVariable first, final SolverVariable second, final SolverVariable third, int value) {
        boolean negative = false;
        if (value != 0) {
            if (value < 0) {
                value *= -1;
                negative = true;
            }
            else {
                negative = false;
            }
            constant = value;
        }
        else {
            negative = false;
        }
        if (!negative) {
            variables.put(first, -1.0f);
            variables.put(second, 1.0f);
            variables.put(third, -1.0f);
        }
        else {
            variables.put(first, 1.0f);
            variables.put(second, -1.0f);
            variables.put(third, 1.0f);
        }
    }

    public SolverVariable pickPivotCandidate(final boolean[] array) {
        return pickPivot(array, null);
    }

    public boolean isEmpty() {
        // True only with no subject, a zero constant and no terms.
        return subject == null && constant == 0.0f && variables.getSize() == 0;
    }

    /**
     * Picks the most negative coefficient among terms whose variable has type 3 or 4. The variable
     * must also not be flagged in array (indexed by id; a null array skips this check) and not be
     * excluded. The strict comparison keeps the first in id order on ties. Example: -2 (type 3),
     * -5 (type 1) and -1 (type 4) pick the -2 term. Returns null when there is no candidate.
     */
    public final SolverVariable pickPivot(final boolean[] array, final SolverVariable excluded) {
        final int size = variables.getSize();
        SolverVariable variable = null;
        float minValue = 0.0f;
        for (int i = 0; i < size; ++i) {
            final float value = variables.getValueAt(i);
            if (value < 0.0f) {
                final SolverVariable candidate = variables.getVariable(i);
                if ((array == null || !array[candidate.id]) && candidate != excluded) {
                    final int type = candidate.type;
                    if (type == 3 || type == 4) {
                        if (value < minValue) {
                            minValue = value;
                            variable = candidate;
                        }
                    }
                }
            }
        }
        return variable;
    }

    public final void pivot(final SolverVariable subject) {
        final SolverVariable previousSubject = this.subject;
        // The old subject goes back into the terms with coefficient -1 and loses its row index.
        if (previousSubject != null) {
            variables.put(previousSubject, -1.0f);
            this.subject.rowIndex = -1;
            this.subject = null;
        }
        // Solving for the new subject: its coefficient c is removed and the row is divided by -c.
        // Example: constant 4 with terms 2x - y, pivoted on x, gives c = 2, constant -2 and y at
        // 0.5, that is x = -2 + 0.5y.
        final float coefficient = variables.remove(subject, true) * -1.0f;
        this.subject = subject;
        // A divisor of 1 would change nothing, so the rescaling is skipped.
        if (coefficient == 1.0f) {
            return;
        }
        constant /= coefficient;
        // Walks the chain directly instead of through getValueAt, so this is a single pass over
        // the live entries.
        for (int index = variables.head, counter = 0; index != -1 && counter < variables.size; index = variables.nextIndices[index], ++counter) {
            final float[] values = variables.values;
            values[index] /= coefficient;
        }
    }

    /**
     * Only variables with a fixed value are folded in. Example: coefficient 3 and fixed value 2
     * add 6 to constant and drop the term. Any other variable leaves the row untouched.
     */
    public final void removeFromRow(final LinearSystem linearSystem, final SolverVariable solverVariable, final boolean updateReferences) {
        if (solverVariable.hasFixedValue) {
            final float variableValue = variables.getVariableValue(solverVariable);
            constant += solverVariable.fixedValue * variableValue;
            variables.remove(solverVariable, updateReferences);
            if (updateReferences) {
                solverVariable.removeRowReference(this);
            }
            if (variables.getSize() == 0) {
                done = true;
                linearSystem.hasEmptyRow = true;
            }
        }
    }

    /**
     * Replaces the other row's subject here with its definition. With that subject's coefficient
     * k, each of the other row's terms is added times k, and its constant times k joins this
     * constant. Example: 2s + y with s = 3 + x - y becomes 6 + 2x - y. An absent subject gives k =
     * 0, which add ignores.
     */
    public void updateFromRow(final LinearSystem linearSystem, final SolverRow solverRow, final boolean updateReferences) {
        final float variableValue = variables.getVariableValue(solverRow.subject);
        variables.remove(solverRow.subject, updateReferences);
        final RowVariables variables = solverRow.variables;
        for (int size = variables.getSize(), i = 0; i < size; ++i) {
            final SolverVariable variable = variables.getVariable(i);
            // add merges with existing terms and drops any that cancel to within 0.001 of zero.
            this.variables.add(variable, variables.getVariableValue(variable) * variableValue, updateReferences);
        }
        constant += solverRow.constant * variableValue;
        if (updateReferences) {
            solverRow.subject.removeRowReference(this);
        }
        // Only a row that already has a subject counts as done when its terms run out.
        if (subject != null && this.variables.getSize() == 0) {
            done = true;
            linearSystem.hasEmptyRow = true;
        }
    }

    @Override
    public String toString() {
        final SolverVariable subject = this.subject;
        String s;
        if (subject == null) {
            s = "0";
        }
        else {
            s = "" + subject;
        }
        String text = android.support.v4.app.g_2.c(s, " = ");
        final float constant = this.constant;
        int termsWritten = 0;
        // A zero constant is left out, so the first written term then decides the leading text.
        if (constant != 0.0f) {
            text = text + this.constant;
            termsWritten = 1;
        }
        for (int size = variables.getSize(), i = 0; i < size; ++i) {
            final SolverVariable variable = variables.getVariable(i);
            if (variable != null) {
                float valueAt = variables.getValueAt(i);
                if (valueAt != 0.0f) {
                    final String name = variable.toString();
                    // The first written term chooses between no prefix and "- ", and later terms
                    // choose between " + " and " - ". Negative values are flipped so the magnitude
                    // is printed, and a magnitude of 1 prints just the name.
                    if (termsWritten == 0) {
                        if (valueAt < 0.0f) {
                            text = android.support.v4.app.g_2.c(text, "- ");
                            valueAt *= -1.0f;
                        }
                    }
                    else if (valueAt > 0.0f) {
                        text = android.support.v4.app.g_2.c(text, " + ");
                    }
                    else {
                        text = android.support.v4.app.g_2.c(text, " - ");
                        valueAt *= -1.0f;
                    }
                    if (valueAt == 1.0f) {
                        text = android.support.v4.app.g_2.c(text, name);
                    }
                    else {
                        text = text + valueAt + " " + name;
                    }
                    termsWritten = 1;
                }
            }
        }
        if (termsWritten == 0) {
            text = android.support.v4.app.g_2.c(text, "0.0");
        }
        return text;
    }
}
