// Replaces JML2 (org.jmlspecs / org.multijava), which no registry serves; written from InspectJ's calls.
package org.jmlspecs.checker;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.multijava.util.compiler.TokenReference;

/** The declaration of a class or interface with its invariants. */
public abstract class JmlTypeDeclaration extends JmlMemberDeclaration {
    private final JmlSourceClass owner;
    final List<JmlInvariant> invariants = new ArrayList<>();

    protected JmlTypeDeclaration(TokenReference where, JmlSourceClass owner) {
        super(where, owner.toString());
        this.owner = owner;
    }

    /** The invariants of this type and of its parsed supertypes. */
    public JmlInvariant[] combinedInvariants() {
        Set<JmlInvariant> all = new LinkedHashSet<>(invariants);
        for (JmlSourceClass s : owner.supertypes) {
            if (s.getAST() instanceof JmlTypeDeclaration) {
                all.addAll(List.of(((JmlTypeDeclaration) s.getAST()).combinedInvariants()));
            }
        }
        return all.toArray(new JmlInvariant[0]);
    }
}
