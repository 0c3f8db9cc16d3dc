/*
 * Runs Board.fromStringDescription on each listed description and passes only if it throws
 * SpotlightException; a normal return or another exception type fails that case.
 */
package edu.kit.iti.lfm.spotlight;

import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Error paths of {@link Board#fromStringDescription(String)}.
 */
class BoardTest {

  @ParameterizedTest
  @ValueSource(strings = {"3", "x,1,N:0", "1,2,N:0", "1,1,N0", "1,1,UP:0", "1,1,N:-1"})
  void rejectsBadDescription(String description) {
    assertThrows(SpotlightException.class, () -> Board.fromStringDescription(description));
  }
}
