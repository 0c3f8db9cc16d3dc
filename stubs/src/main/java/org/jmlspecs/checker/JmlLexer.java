// Replaces JML2 (org.jmlspecs / org.multijava), which no registry serves; written from InspectJ's calls.
package org.jmlspecs.checker;

import java.util.ArrayList;
import java.util.List;

/** Splits the text of a JML annotation comment into tokens that know their source line. */
final class JmlLexer {
    /** Kinds: i identifier or keyword (also \result), n number, s string, c char, o operator, e end. */
    static final class Token {
        final String text;
        final char kind;
        final int line;

        Token(String text, char kind, int line) {
            this.text = text;
            this.kind = kind;
            this.line = line;
        }

        boolean is(String s) {
            return kind != 's' && kind != 'c' && text.equals(s);
        }

        @Override
        public String toString() {
            return text;
        }
    }

    private static final String[] OPERATORS = { "<=!=>", "<==>", ">>>=", "==>", "<==", ">>>", "<<=", ">>=", "{|", "|}",
        "..", "<:", "==", "!=", "<=", ">=", "&&", "||", "<<", ">>", "++", "--", "+=", "-=", "*=", "/=", "%=", "&=",
        "|=", "^=" };

    private JmlLexer() {
    }

    /** Tokens of a comment's content (without // or the comment delimiters) starting at line firstLine. */
    static List<Token> lex(String text, int firstLine) {
        // Unlike the JML2 JmlLexer, which is generated from a grammar and lexes whole Java and JML
        // sources, this stub lexes the text of one annotation into a list, which always ends with
        // a single end token.
        List<Token> tokens = new ArrayList<>();
        int line = firstLine;
        int i = 0;
        int n = text.length();
        while (i < n) {
            char c = text.charAt(i);
            if (c == '\n') {
                line++;
                i++;
            } else if (Character.isWhitespace(c) || c == '@') {
                // @ margins and the closing @ of /*@ ... @*/ are not part of the annotation
                i++;
            } else if (text.startsWith("//", i)) {
                while (i < n && text.charAt(i) != '\n') {
                    i++;
                }
            } else if (Character.isJavaIdentifierStart(c) || c == '\\' && i + 1 < n
                    && Character.isJavaIdentifierStart(text.charAt(i + 1))) {
                int start = i++;
                while (i < n && Character.isJavaIdentifierPart(text.charAt(i))) {
                    i++;
                }
                tokens.add(new Token(text.substring(start, i), 'i', line));
            } else if (Character.isDigit(c) || c == '.' && i + 1 < n && Character.isDigit(text.charAt(i + 1))) {
                int start = i;
                i = number(text, i);
                tokens.add(new Token(text.substring(start, i), 'n', line));
            } else if (c == '"' || c == '\'') {
                StringBuilder value = new StringBuilder();
                i++;
                while (i < n && text.charAt(i) != c) {
                    char d = text.charAt(i++);
                    if (d == '\\' && i < n) {
                        d = escape(text.charAt(i++));
                    }
                    value.append(d);
                }
                i++;
                tokens.add(new Token(value.toString(), c == '"' ? 's' : 'c', line));
            } else {
                String op = String.valueOf(c);
                for (String o : OPERATORS) {
                    if (text.startsWith(o, i)) {
                        op = o;
                        break;
                    }
                }
                i += op.length();
                tokens.add(new Token(op, 'o', line));
            }
        }
        tokens.add(new Token("<end of annotation>", 'e', line));
        return tokens;
    }

    private static int number(String text, int i) {
        int n = text.length();
        if (text.startsWith("0x", i) || text.startsWith("0X", i)) {
            i += 2;
            while (i < n && (Character.digit(text.charAt(i), 16) >= 0 || text.charAt(i) == '_')) {
                i++;
            }
        } else {
            while (i < n && (Character.isDigit(text.charAt(i)) || text.charAt(i) == '_')) {
                i++;
            }
            if (i + 1 < n && text.charAt(i) == '.' && Character.isDigit(text.charAt(i + 1))) {
                i++;
                while (i < n && Character.isDigit(text.charAt(i))) {
                    i++;
                }
            }
            if (i < n && (text.charAt(i) == 'e' || text.charAt(i) == 'E')) {
                i++;
                if (i < n && (text.charAt(i) == '+' || text.charAt(i) == '-')) {
                    i++;
                }
                while (i < n && Character.isDigit(text.charAt(i))) {
                    i++;
                }
            }
        }
        if (i < n && "lLfFdD".indexOf(text.charAt(i)) >= 0) {
            i++;
        }
        return i;
    }

    /**
     * Only n, t, r and 0 are translated. Any other escaped character stands for itself, so \b, \f
     * and octal escapes give other characters than Java's escape rules would.
     */
    private static char escape(char c) {
        switch (c) {
        case 'n':
            return '\n';
        case 't':
            return '\t';
        case 'r':
            return '\r';
        case '0':
            return '\0';
        default:
            return c;
        }
    }
}
