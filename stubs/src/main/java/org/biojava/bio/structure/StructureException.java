/*
 * Stand-in for org.biojava.bio.structure.StructureException of the legacy structure library,
 * which no registry serves.
 */
package org.biojava.bio.structure;

public class StructureException extends Exception {

    public StructureException(String message) {
        super(message);
    }
}
