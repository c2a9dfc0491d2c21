/*
 * Runs a game client that exchanges one XML line per turn with a server: each stdin line is
 * unmarshalled into Zustand's MetaHelper, and each move built in Zug is marshalled to stdout.
 * Spiel owns one Zustand and one Zug and gives each a back-reference, so their ausgabe calls reach
 * its stderr logger. Ball and Schlaeger are views over MetaElements in the state container: they
 * read and write named string parameters through the shared helper and store no values of their
 * own. The required order is initialisierung first, then alternating schreiben and lesen.
 */
import de.daltato.di.bwinf.core.metamodel.MetaContainer;
import de.daltato.di.bwinf.core.metamodel.MetaContainer.MetaElement;
import de.daltato.di.bwinf.core.metamodel.helper.MetaHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.LinkedList;
import java.util.List;

public class Spiel {
    /**
     * Own paddle identifier, read from the "id" parameter of the state element named "you". It
     * stays 0 until initialisierung runs.
     */
    private int id;
    private Zustand zustand = new Zustand();
    private Zug zug = new Zug();

    public Spiel() {
        zustand.spiel = this;
        zug.spiel = this;
    }

    /**
     * Blocks on the first stdin line. The own id is looked up only here, so later states are never
     * checked for a changed "you" element.
     */
    public void initialisierung() {
        zustand.lesen();
        MetaElement elem = zustand.zustandHelper.getElementByName("you");
        id = zustand.zustandHelper.getParamValueAsInt(elem, "id");
    }

    /**
     * Logs to stderr because stdout carries only the marshalled moves.
     */
    public final void ausgabe(Object o) {
        System.err.println(o);
    }

    public Zustand zustand() {
        return zustand;
    }

    public Zug zug() {
        return zug;
    }

    public int id() {
        return id;
    }

    /**
     * Started by the game server. Every state line gets one move: the own paddle follows the
     * first ball up or down, and stays when level with it or when either is missing.
     */
    public static void main(String[] args) {
        Spiel spiel = new Spiel();
        spiel.initialisierung();
        while (true) {
            // Finds the paddle whose identifikation equals the own id. The first match wins, and
            // null means this state has no such paddle.
            Zustand.Schlaeger eigener = null;
            for (Zustand.Schlaeger schlaeger : spiel.zustand().listeSchlaeger()) {
                if (schlaeger.identifikation() == spiel.id()) {
                    eigener = schlaeger;
                    break;
                }
            }
            List<Zustand.Ball> baelle = spiel.zustand().listeBall();
            if (eigener != null && !baelle.isEmpty()) {
                // Only the first ball counts. For example, ball y 120 and paddle y 200 gives
                // nachOben, and equal values add no command.
                int ballY = baelle.get(0).yKoordinate();
                int schlaegerY = eigener.yKoordinate();
                if (ballY < schlaegerY) {
                    spiel.zug().nachOben();
                } else if (ballY > schlaegerY) {
                    spiel.zug().nachUnten();
                }
            }
            // The move is written even when it has no command, so every state read gets one
            // printed answer. Only then does the loop block for the next state.
            spiel.zug().schreiben();
            spiel.zustand().lesen();
        }
    }

    /**
     * Each lesen replaces the helper's container, so Ball and Schlaeger views built earlier refer
     * to elements of the replaced container.
     */
    public static class Zustand {

        private MetaHelper zustandHelper;
        private Spiel spiel;

        public Zustand() {
            zustandHelper = new MetaHelper(new MetaContainer());
        }
        
        public Zustand(MetaContainer container) {
            zustandHelper = new MetaHelper(container);
        }

        /**
         * Reads exactly one line and unmarshals it. Any failure, including a parse or schema
         * error, logs the stack trace with the raw line and exits with status 1. "<not set>" in
         * the log shows that the failure came before a line was read.
         */
        public void lesen() {
            String xml = "<not set>";
            try {
                // Get input stream from stdin
                BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
                xml = br.readLine();
                // fill the meta container
                zustandHelper.unmarshal(xml);
            } catch (Exception e) {
                ausgabe(getStackTrace(e) + "\nxml:\n" + xml);
                System.exit(1);
            }
        }

        private String getStackTrace(Throwable t) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            t.printStackTrace(pw);
            return sw.toString() + "\n";
        }

        public void ausgabe(Object o) {
            spiel.ausgabe(o);
        }
        
        /**
         * With true, the current container is kept and snapshotted. With false, the container
         * rolls back to the last snapshot.
         */
        public void uebernehmen(boolean ok) {
            zustandHelper.commit(ok);
        }
        
        public MetaContainer meta() {
            return zustandHelper.getContainer();
        }

        /**
         * Every getter parses the element's string parameter on each call, so values always
         * reflect the element as it is now.
         */
        public class Ball {

            private MetaElement element;

            public Ball(MetaElement element) {
                this.element = element;
            }

            public void entfernen() {
                zustandHelper.getContainer().getMetaElement().remove(element);
            }

            public int xKoordinate() {
                return zustandHelper.getParamValueAsInt(element, "xKoordinate");
            }

            public void xKoordinate(int value) {
                zustandHelper.setParamValueAsInt(element, "xKoordinate", value);
            }

            public int yKoordinate() {
                return zustandHelper.getParamValueAsInt(element, "yKoordinate");
            }

            public void yKoordinate(int value) {
                zustandHelper.setParamValueAsInt(element, "yKoordinate", value);
            }

        }

        /**
         * Adds a "Ball"-typed element to the live state, names it from its hashCode, and stores
         * both coordinates as string parameters.
         */
        public Ball erzeugeBall(int xKoordinate, int yKoordinate) {
            MetaElement element = zustandHelper.addElement("", "Ball");
            element.setName("Ball#" + element.hashCode());
            Ball ball = new Ball(element);
            ball.xKoordinate(xKoordinate);
            ball.yKoordinate(yKoordinate);
            return ball;
        }

        public List<Ball> listeBall() {
            List<Ball> result = new LinkedList<Ball>();
            for (MetaElement element : zustandHelper.getElementsByType("Ball")) {
                result.add(new Ball(element));
            }
            return result;
        }

        /**
         * Uses the same view pattern as Ball. left is read with Boolean.parseBoolean, so any value
         * other than "true" (ignoring case), including a missing one, reads as false.
         */
        public class Schlaeger {

            private MetaElement element;

            public Schlaeger(MetaElement element) {
                this.element = element;
            }

            public void entfernen() {
                zustandHelper.getContainer().getMetaElement().remove(element);
            }

            public int identifikation() {
                return zustandHelper.getParamValueAsInt(element, "identifikation");
            }

            public void identifikation(int value) {
                zustandHelper.setParamValueAsInt(element, "identifikation", value);
            }

            public int yKoordinate() {
                return zustandHelper.getParamValueAsInt(element, "yKoordinate");
            }

            public void yKoordinate(int value) {
                zustandHelper.setParamValueAsInt(element, "yKoordinate", value);
            }

            public int punktzahl() {
                return zustandHelper.getParamValueAsInt(element, "punktzahl");
            }

            public void punktzahl(int value) {
                zustandHelper.setParamValueAsInt(element, "punktzahl", value);
            }

            public boolean left() {
                return zustandHelper.getParamValueAsBool(element, "left");
            }

            public void left(boolean value) {
                zustandHelper.setParamValueAsBool(element, "left", value);
            }

        }

        public Schlaeger erzeugeSchlaeger(int identifikation, int yKoordinate, int punktzahl,
                boolean left) {
            MetaElement element = zustandHelper.addElement("", "Schlaeger");
            element.setName("Schlaeger#" + element.hashCode());
            Schlaeger schlaeger = new Schlaeger(element);
            schlaeger.identifikation(identifikation);
            schlaeger.yKoordinate(yKoordinate);
            schlaeger.punktzahl(punktzahl);
            schlaeger.left(left);
            return schlaeger;
        }

        public List<Schlaeger> listeSchlaeger() {
            List<Schlaeger> result = new LinkedList<Schlaeger>();
            for (MetaElement element : zustandHelper.getElementsByType("Schlaeger")) {
                result.add(new Schlaeger(element));
            }
            return result;
        }

    }

    /**
     * Collects one move's commands in its own helper, kept apart from the state. Each nachOben or
     * nachUnten call adds an element, so calling both in one turn sends both.
     */
    public class Zug {

        private MetaHelper zugHelper = new MetaHelper(new MetaContainer());
        private Spiel spiel;

        /**
         * Clearing after printing makes the next turn start empty. If marshalling throws, nothing
         * is printed or cleared and the process exits with status 1.
         */
        public void schreiben() {
            try {
                System.out.println(zugHelper.marshal());
                zugHelper.clear();
            } catch (Exception e) {
                ausgabe("schreiben exception=" + e);
                System.exit(1);
            }
        }

        public void ausgabe(Object o) {
            spiel.ausgabe(o);
        }

        public void nachOben() {
            zugHelper.addElement("nachOben");
        }

        public void nachUnten() {
            zugHelper.addElement("nachUnten");
        }

    }

}
