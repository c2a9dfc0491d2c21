/*
 * Tests the Spiel client in two ways. End to end, it runs the client in a separate JVM fed one
 * line on stdin and reads the moves it prints. In process, it swaps System.in and System.out so
 * that initialisierung, Zustand.lesen and zug().schreiben work on byte arrays. Game states are
 * lines of a text file, and every stream here is read and written as ISO-8859-1. The AfterEach
 * hook puts the real streams back, so tests that follow see the console again.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class SpielTest {

    /**
     * The stand-in's states: the ball above, below and level with paddle 1. In the first, the
     * other player's paddle comes first.
     */
    private static String zustand(int zeile) throws IOException {
        // Reads the whole file on every call and picks one line by zero-based index; an index past
        // the end throws IndexOutOfBoundsException.
        return Files.readAllLines(Path.of("stubs", "zustaende.txt"), StandardCharsets.ISO_8859_1).get(zeile);
    }

    /**
     * Captured when the test instance is built, before any test swaps the streams, so the hook
     * below can restore them.
     */
    private final InputStream stdin = System.in;
    private final PrintStream stdout = System.out;

    @AfterEach
    void zurueck() {
        System.setIn(stdin);
        System.setOut(stdout);
    }

    private static Process starte(String eingabe) throws Exception {
        // Uses the java binary and class path of the running JVM, so the child loads the same
        // compiled Spiel and libraries.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process p = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "Spiel").start();
        p.getOutputStream().write(eingabe.getBytes(StandardCharsets.ISO_8859_1));
        // Closing the child's stdin gives it end of input after the one line, which is what makes
        // it exit; waitFor then blocks until it has.
        p.getOutputStream().close();
        p.waitFor();
        return p;
    }

    private static List<String> zeilen(InputStream in) throws Exception {
        // lines() splits on \n, \r or \r\n and drops a trailing empty line, so one printed move
        // gives a list of size 1.
        return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1).lines().toList();
    }

    @Test
    void mainFollowsTheBallWithTheOwnPaddle() throws Exception {
        Process p = starte(zustand(0) + "\n");
        List<String> zuege = zeilen(p.getInputStream());
        assertEquals(1, zuege.size());
        // Only the end of the line is compared, so any text before the container is not checked.
        assertTrue(zuege.get(0).endsWith("<MetaContainer><MetaElement name=\"nachOben\"/></MetaContainer>"));
        // end of input ends the client
        assertEquals(1, p.exitValue());
    }

    @Test
    void mainExitsOnABadLine() throws Exception {
        // The MetaElement lacks its required name, so this line fails the schema check. The client
        // prints no move, exits with 1 and echoes the bad line after "xml:" on stderr.
        String schlecht = "<MetaContainer><MetaElement/></MetaContainer>";
        Process p = starte(schlecht + "\n");
        assertEquals(1, p.exitValue());
        assertTrue(zeilen(p.getInputStream()).isEmpty());
        String fehler = new String(p.getErrorStream().readAllBytes(), StandardCharsets.ISO_8859_1);
        assertTrue(fehler.contains("xml:\n" + schlecht));
    }

    private static Spiel spielMit(String zeile) {
        // Must be set before initialisierung, which reads its first line from System.in; the
        // trailing newline completes that line.
        System.setIn(new ByteArrayInputStream((zeile + "\n").getBytes(StandardCharsets.ISO_8859_1)));
        Spiel spiel = new Spiel();
        spiel.initialisierung();
        return spiel;
    }

    @Test
    void initialisierungReadsIdAndState() throws IOException {
        Spiel spiel = spielMit(zustand(0));
        // In state 0 the other player's paddle comes first, so the client's own paddle with
        // identifikation 1 is at index 1, not 0.
        assertEquals(1, spiel.id());
        Spiel.Zustand.Ball ball = spiel.zustand().listeBall().get(0);
        assertEquals(40, ball.xKoordinate());
        assertEquals(10, ball.yKoordinate());
        List<Spiel.Zustand.Schlaeger> schlaeger = spiel.zustand().listeSchlaeger();
        assertEquals(2, schlaeger.size());
        Spiel.Zustand.Schlaeger eigener = schlaeger.get(1);
        assertEquals(1, eigener.identifikation());
        assertEquals(30, eigener.yKoordinate());
        assertEquals(0, eigener.punktzahl());
        assertTrue(eigener.left());

        // The second state is sent without a trailing newline, and lesen is still expected to take
        // it as the new state.
        System.setIn(new ByteArrayInputStream(zustand(1).getBytes(StandardCharsets.ISO_8859_1)));
        spiel.zustand().lesen();
        assertEquals(50, spiel.zustand().listeBall().get(0).yKoordinate());
    }

    @Test
    void changesAreKeptOrRolledBack() throws IOException {
        Spiel.Zustand zustand = spielMit(zustand(0)).zustand();
        // The first commit stores the state just read as the snapshot.
        zustand.uebernehmen(true);
        zustand.erzeugeBall(1, 2);
        Spiel.Zustand.Schlaeger neu = zustand.erzeugeSchlaeger(3, 4, 5, false);
        assertEquals(2, zustand.listeBall().size());
        assertEquals(3, zustand.listeSchlaeger().size());
        // The snapshot now holds 2 balls and 3 paddles, with the new paddle at y 4.
        zustand.uebernehmen(true);

        neu.entfernen();
        zustand.listeBall().get(0).entfernen();
        zustand.listeSchlaeger().get(0).yKoordinate(99);
        assertEquals(1, zustand.listeBall().size());
        assertEquals(2, zustand.listeSchlaeger().size());
        // false throws away the two removals and the move of paddle 0 to y 99, restoring the
        // snapshot from the second commit, so paddle 0 is back at y 5, its value in state 0.
        zustand.uebernehmen(false);

        assertEquals(2, zustand.listeBall().size());
        List<Spiel.Zustand.Schlaeger> schlaeger = zustand.listeSchlaeger();
        assertEquals(3, schlaeger.size());
        assertEquals(5, schlaeger.get(0).yKoordinate());
        assertEquals(4, schlaeger.get(2).yKoordinate());
    }

    @Test
    void schreibenSendsOneLineAndEmptiesTheMove() {
        ByteArrayOutputStream aus = new ByteArrayOutputStream();
        System.setOut(new PrintStream(aus, true));
        Spiel spiel = new Spiel();
        // Both calls add a nachOben element to the same move. The first schreiben prints both on
        // one line and empties the move, so the second prints an empty container.
        spiel.zug().nachOben();
        spiel.zug().nachOben();
        spiel.zug().schreiben();
        spiel.zug().schreiben();
        List<String> zeilen = aus.toString(StandardCharsets.ISO_8859_1).lines().toList();
        assertEquals(2, zeilen.size());
        assertTrue(zeilen.get(0).endsWith("<MetaContainer><MetaElement name=\"nachOben\"/><MetaElement name=\"nachOben\"/></MetaContainer>"));
        assertTrue(zeilen.get(1).endsWith("<MetaContainer/>"));
    }

}
