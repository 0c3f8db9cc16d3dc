package edu.kit.iti.formal.lights;

import org.sat4j.specs.TimeoutException;

/**
 * Dies ist die Hauptschnittstelle mit der dieses Programm erreicht werden kann.
 *
 */
public interface LightUpSolver {

    /**
     * Diese Methode löst ein als String gegebenes Puzzle und gibt das Ergebnis ebenfalls als String wieder zurück.
     *
     * @param formulaAsString
     *            Das Rätsel als String angegeben.
     * @return Eine Lösung des Rätsels als String
     * @throws LightsFormatException
     *             Tritt auf, wenn das Rätsel nicht eingelesen werden darf.
     * @throws TimeoutException
     *             Das Lösen hat zu lange gedauert.
     */
    String solve(String formulaAsString) throws LightsFormatException, TimeoutException;

}
