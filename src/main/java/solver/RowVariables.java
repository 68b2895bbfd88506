/*
 * Stores the terms of one SolverRow as a sparse list of variable ids with float coefficients.
 * Entries live in three parallel arrays and are chained through nextIndices starting at head. The
 * chain stays in ascending id order because each new entry goes right after the last node with a
 * smaller id. size counts the linked entries, while tail and full track where the next free slot
 * is. remove marks a freed slot with id -1 so it can be reused before the arrays double. Linking
 * or unlinking a term also updates the variable's rowReferenceCount and row references, and the
 * positional getters walk the chain from head on every call.
 */
package solver;

import lib.SolverCache;

import java.util.Arrays;

public final class RowVariables {
    public int size = 0;
    /**
     * Starts at 8 and doubles whenever no free slot is left; all three arrays are kept at this
     * length.
     */
    public int capacity = 8;
    public int[] variables;
    public int[] nextIndices;
    public float[] values;
    /**
     * -1 means the list is empty; every walk also stops after size steps, whatever the links say.
     */
    public int head = -1;
    /**
     * The highest slot handed out in append order, or the freed slot to reuse once full is set; it
     * is -1 after clear.
     */
    public int tail = -1;
    /**
     * Set once appending reaches the array end, or in put once size reaches the array length. From
     * then on, the next slot comes from tail or from a scan for id -1 until the arrays grow.
     */
    public boolean full = false;
    public final SolverRow row;
    public final SolverCache cache;

    public RowVariables(SolverRow solverRow, SolverCache cache) {
        variables = new int[capacity];
        nextIndices = new int[capacity];
        values = new float[capacity];
        row = solverRow;
        this.cache = cache;
    }

    /**
     * Adds value to the variable's coefficient, merging with an existing entry. Values within
     * 0.001 of zero are ignored, and a sum landing in that band drops the entry. Example: 0.5 plus
     * -0.4995 gives 0.0005, which snaps to 0, so the node is unlinked and both counts drop. Row
     * references are always added for a new entry but removed only when updateReferences is true.
     */
    public final void add(SolverVariable solverVariable, float value, boolean updateReferences) {
        if (value > -0.001f && value < 0.001f) {
            return;
        }
        int current = head;
        final SolverRow row = this.row;
        if (current == -1) {
            head = 0;
            values[0] = value;
            variables[0] = solverVariable.id;
            nextIndices[0] = -1;
            ++solverVariable.rowReferenceCount;
            solverVariable.addRowReference(row);
            ++size;
            // On the first-insert path, tail advances from its previous value instead of being
            // reset. If it runs past the end it is pinned at the last slot and full is set.
            if (!full) {
                int tail = this.tail + 1;
                this.tail = tail;
                final int[] variables = this.variables;
                if (tail >= variables.length) {
                    full = true;
                    this.tail = variables.length - 1;
                }
            }
            return;
        }
        int index = head;
        int previous = -1;
        // Walks the whole chain. previous ends as the last node with a smaller id, which is the
        // insertion point that keeps ids ascending.
        for (int counter = 0; index != -1 && counter < size; index = nextIndices[index], ++counter) {
            final int variableId = variables[index];
            final int targetId = solverVariable.id;
            if (variableId == targetId) {
                final float[] values = this.values;
                final float sum = values[index] + value;
                float newValue = sum;
                if (sum > -0.001f) {
                    newValue = sum;
                    if (sum < 0.001f) {
                        newValue = 0.0f;
                    }
                }
                if ((values[index] = newValue) == 0.0f) {
                    // Unlinking: a head node moves head forward. Any other node is bypassed
                    // through previous, which is its direct predecessor because ids ascend.
                    if (index == head) {
                        head = nextIndices[index];
                    }
                    else {
                        nextIndices[previous] = nextIndices[index];
                    }
                    if (updateReferences) {
                        solverVariable.removeRowReference(row);
                    }
                    if (full) {
                        tail = index;
                    }
                    --solverVariable.rowReferenceCount;
                    --size;
                }
                return;
            }
            if (variableId < targetId) {
                previous = index;
            }
        }
        // Slot choice: normally the slot after tail. When full, tail itself is used if its id is
        // -1, otherwise the candidate lies past the end.
        int candidate = tail + 1;
        if (full) {
            final int[] ids = variables;
            if (ids[tail] != -1) {
                candidate = ids.length;
            }
            else {
                candidate = tail;
            }
        }
        int slot = candidate;
        // The candidate is past the end but not every slot is live, so the code scans for the
        // first slot whose id is -1. If none is found, the slot stays past the end.
        if (candidate >= variables.length) {
            slot = candidate;
            if (size < variables.length) {
                int search = 0;
                int found;
                while (true) {
                    found = candidate;
                    if (search >= variables.length) {
                        break;
                    }
                    if (variables[search] == -1) {
                        found = search;
                        break;
                    }
                    ++search;
                }
                slot = found;
            }
        }
        int[] currentIds;
        // No free slot: capacity doubles, and the entry goes at the old length with tail set just
        // before it, so the later increment lands on it. Example: 8 live entries in 8 slots put
        // the ninth at slot 8 of 16, with tail at 8.
        if (slot >= variables.length) {
            slot = variables.length;
            final int capacity = this.capacity * 2;
            this.capacity = capacity;
            full = false;
            tail = slot - 1;
            values = Arrays.copyOf(values, capacity);
            variables = Arrays.copyOf(variables, this.capacity);
            final int newCapacity = this.capacity;
            nextIndices = Arrays.copyOf(nextIndices, newCapacity);
        }
        variables[slot] = solverVariable.id;
        values[slot] = value;
        // Links the new node after previous, or at the front when no smaller id exists.
        if (previous != -1) {
            nextIndices[slot] = nextIndices[previous];
            nextIndices[previous] = slot;
        }
        else {
            nextIndices[slot] = head;
            head = slot;
        }
        ++solverVariable.rowReferenceCount;
        solverVariable.addRowReference(row);
        ++size;
        if (!full) {
            ++tail;
        }
        // Pins tail at the last slot again once it passes the end of the arrays.
        if (tail >= (currentIds = variables).length) {
            full = true;
            tail = currentIds.length - 1;
        }
    }

    /**
     * Removes this row from each live variable's references, skipping ids the cache has no
     * variable for, then resets the chain. The arrays keep their old contents, and the next insert
     * starts again at slot 0.
     */
    public final void clear() {
        int index = head;
        final SolverRow row = this.row;
        int counter = 0;
        while (index != -1 && counter < size) {
            // Ids index into the cache's indexedVariables table to recover the variable objects.
            final SolverVariable solverVariable = ((SolverVariable[])cache.indexedVariables)[variables[index]];
            if (solverVariable != null) {
                solverVariable.removeRowReference(row);
            }
            index = nextIndices[index];
            ++counter;
        }
        full = false;
        final int unset = -1;
        tail = unset;
        head = unset;
        size = 0;
    }

    /**
     * Linear walk by id; an absent variable reads as 0, the same as a zero coefficient.
     */
    public final float getVariableValue(SolverVariable solverVariable) {
        int index = head;
        int counter = 0;
        while (index != -1 && counter < size) {
            if (variables[index] == solverVariable.id) {
                return values[index];
            }
            index = nextIndices[index];
            ++counter;
        }
        return 0.0f;
    }

    public final int getSize() {
        return size;
    }

    /**
     * Positions count from head in list order, so position 0 holds the lowest id. Each call walks
     * again, which makes a loop over all positions quadratic; an out-of-range position gives null.
     */
    public final SolverVariable getVariable(final int position) {
        int index = head;
        int counter = 0;
        while (index != -1 && counter < size) {
            if (counter == position) {
                return ((SolverVariable[])cache.indexedVariables)[variables[index]];
            }
            index = nextIndices[index];
            ++counter;
        }
        return null;
    }

    /**
     * Same walk as getVariable; an out-of-range position gives 0.
     */
    public final float getValueAt(final int position) {
        int index = head;
        int counter = 0;
        while (index != -1 && counter < size) {
            if (counter == position) {
                return values[index];
            }
            index = nextIndices[index];
            ++counter;
        }
        return 0.0f;
    }

    /**
     * Sets rather than adds. An exact 0 removes the entry with references updated, and an existing
     * id just has its value replaced. A new id is linked in id order, with no near-zero band as in
     * add.
     */
    public final void put(SolverVariable solverVariable, float value) {
        if (value == 0.0f) {
            remove(solverVariable, true);
            return;
        }
        int index = head;
        final SolverRow row = this.row;
        if (index == -1) {
            head = 0;
            values[0] = value;
            variables[0] = solverVariable.id;
            nextIndices[0] = -1;
            ++solverVariable.rowReferenceCount;
            solverVariable.addRowReference(row);
            ++size;
            if (!full) {
                int tail = this.tail + 1;
                this.tail = tail;
                final int[] variables = this.variables;
                if (tail >= variables.length) {
                    full = true;
                    this.tail = variables.length - 1;
                }
            }
            return;
        }
        index = head;
        int previous = -1;
        for (int counter = 0; index != -1 && counter < size; index = nextIndices[index], ++counter) {
            final int variableId = variables[index];
            final int targetId = solverVariable.id;
            if (variableId == targetId) {
                values[index] = value;
                return;
            }
            if (variableId < targetId) {
                previous = index;
            }
        }
        int candidate = tail + 1;
        if (full) {
            final int[] ids = variables;
            if (ids[tail] != -1) {
                candidate = ids.length;
            }
            else {
                candidate = tail;
            }
        }
        int slot = candidate;
        if (candidate >= variables.length) {
            slot = candidate;
            if (size < variables.length) {
                int search = 0;
                int found;
                while (true) {
                    found = candidate;
                    if (search >= variables.length) {
                        break;
                    }
                    if (variables[search] == -1) {
                        found = search;
                        break;
                    }
                    ++search;
                }
                slot = found;
            }
        }
        if (slot >= variables.length) {
            slot = variables.length;
            final int capacity = this.capacity * 2;
            this.capacity = capacity;
            full = false;
            tail = slot - 1;
            values = Arrays.copyOf(values, capacity);
            variables = Arrays.copyOf(variables, this.capacity);
            nextIndices = Arrays.copyOf(nextIndices, this.capacity);
        }
        variables[slot] = solverVariable.id;
        values[slot] = value;
        if (previous != -1) {
            nextIndices[slot] = nextIndices[previous];
            nextIndices[previous] = slot;
        }
        else {
            nextIndices[slot] = head;
            head = slot;
        }
        ++solverVariable.rowReferenceCount;
        solverVariable.addRowReference(row);
        final int size = this.size + 1;
        this.size = size;
        if (!full) {
            ++tail;
        }
        // Unlike add, this also sets full once size reaches the array length, so the next insert
        // checks tail for a freed slot before growing.
        if (size >= variables.length) {
            full = true;
        }
        if (tail >= variables.length) {
            full = true;
            tail = variables.length - 1;
        }
    }

    /**
     * Returns the removed coefficient, or 0 if the variable is absent. The slot's id becomes -1 so
     * slot searches can reuse it, and when full is set tail points at it so the next insert takes
     * it directly. rowReferenceCount always drops, but row references are removed only when
     * updateReferences is true.
     */
    public final float remove(final SolverVariable solverVariable, final boolean updateReferences) {
        int index = head;
        if (index != -1) {
            int counter = 0;
            int previous = -1;
            while (index != -1 && counter < size) {
                if (variables[index] == solverVariable.id) {
                    if (index == head) {
                        head = nextIndices[index];
                    }
                    else {
                        nextIndices[previous] = nextIndices[index];
                    }
                    if (updateReferences) {
                        solverVariable.removeRowReference(row);
                    }
                    --solverVariable.rowReferenceCount;
                    --size;
                    variables[index] = -1;
                    if (full) {
                        tail = index;
                    }
                    // values[index] still holds the old coefficient, because only the id was
                    // cleared.
                    return values[index];
                }
                previous = index;
                index = nextIndices[index];
                ++counter;
            }
        }
        return 0.0f;
    }

    @Override
    public final String toString() {
        // Walks the live entries in list order, each adding its value and its variable's text.
        int index = head;
        String s = "";
        int counter = 0;
        while (index != -1 && counter < size) {
            String entry = android.support.v4.app.g_2.c(s, " -> ") + values[index] + " : ";
            s = entry + ((SolverVariable[])cache.indexedVariables)[variables[index]];
            index = nextIndices[index];
            ++counter;
        }
        return s;
    }
}
