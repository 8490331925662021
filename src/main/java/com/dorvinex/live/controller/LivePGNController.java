/*
 * Parses PGN text into PGN objects, either every game in a block as list entries or only the first
 * game. Lists of games are ordered by comparators that can be chained. The federation used for
 * ordering is a static field set by the constructor and read by compareFed and sortGames, so the
 * most recently constructed controller decides it for all callers. Also reports whether any game
 * is still in progress, and picks a two-letter country code from the phone's SIM, network or
 * locale.
 */
package com.dorvinex.live.controller;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dorvinex.common.CommonUtils;
import com.dorvinex.common.pgn.PGN;
import com.dorvinex.live.ui.PgnVO;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class LivePGNController {
    /**
     * Shared by every instance. When it is null or empty, the fed-only branch of sortGames leaves
     * the list unsorted. When it is null, compareFed finds no match and returns 0 for any pair.
     */
    public static String userFed;
    /**
     * Each constant is a comparator over PgnVO. They are meant to be chained through combine,
     * where a later one only breaks ties left by the earlier ones.
     */
    public enum PGNComparatorEnum implements java.util.Comparator<PgnVO> {

        /**
         * Descending order.
         * The given fed will appear on top.
         * For games with both players belonging to this fed, it dont matter
         */
        FED_SORT {
            @Override
            public int compare(PgnVO pgn_1, PgnVO pgn_2) {
                return compareFed(pgn_1.pgn, pgn_2.pgn);
            }
        },

        /**
         * Descending order.
         * Games with a higher combined elo of both players appear on top.
         * Games with a missing elo are treated as equal.
         */
        AVG_ELO_SORT {
            @Override
            public int compare(PgnVO pgn_1, PgnVO pgn_2) {
                return compareAvgElo(pgn_1, pgn_2);
            }
        },

        /**
         * Descending order
         */
        SEL_SORT {
            @Override
            public int compare(PgnVO pgn_1, PgnVO pgn_2) {
                // The arguments are reversed to give descending order, so entries with a larger
                // isSelected value come first.
                return Integer.valueOf(pgn_2.isSelected).compareTo(Integer.valueOf(pgn_1.isSelected));
            }
        },
        RES_SORT {
            @Override
            public int compare(final PgnVO pgn_1, final PgnVO pgn_2) {
                return compareResults(pgn_1.pgn, pgn_2.pgn);
            }
        },
        DEFAULT_SORT {
            @Override
            public int compare(final PgnVO pgn_1, final PgnVO pgn_2) {
                // Ascending by order, the position the parser assigned, which restores the input
                // order of the games.
                return Integer.valueOf(pgn_1.order).compareTo(Integer.valueOf(pgn_2.order));
            }
        };

        /**
         * Tries the comparators in the given order and returns the first non-zero answer; if all
         * return 0, or none are given, the pair counts as equal. Example: with RES_SORT then
         * DEFAULT_SORT, two finished games tie on result and fall back to their order values.
         */
        public static  java.util.Comparator<PgnVO> combine(final PGNComparatorEnum... comparators) {
            return new java.util.Comparator<PgnVO>() {
                @Override
                public int compare(final PgnVO pgn_1, final PgnVO pgn_2) {
                    int result = 0;
                    for (final PGNComparatorEnum comparator : comparators) {
                        result = comparator.compare(pgn_1, pgn_2);
                        if (result != 0) {
                            break;
                        }
                    }
                    return result;
                }
            };
        }
    }

    public LivePGNController(String fed) {
        userFed = fed;
    }

    /**
     * Reused across parseGames calls and cleared after each game, so two threads parsing on one
     * instance would mix their notation.
     */
    StringBuilder notationBuilder = new StringBuilder(100);
    /**
     * Reads the text line by line. An "[Event " line starts a new PGN, the known tag lines fill
     * its fields, and the first non-empty line not starting with "[" begins the moves. Move lines
     * are joined with single spaces until a blank line, the end of input or an "[Event " line; the
     * game is then added with the given opId and timestamp and an order counting from 0. Example:
     * "[Event \"A\"]", "1. e4 e5", "2. Nf3", "" gives one game with notation "1. e4 e5 2. Nf3 "
     * and order 0. Unknown tags are skipped, and a game without move lines is not added.
     */
    public List<PgnVO> parseGames(String rows, String opId, long timestamp) {
        System.currentTimeMillis();
        List<PgnVO> games = new ArrayList<PgnVO>();
        BufferedReader reader = null;
        String line;
        try {
            reader = new BufferedReader(new StringReader(rows));

            PGN pgn = null;
            int order = 0;
            while ((line = reader.readLine()) != null) {
                // Tags are matched anywhere in the line. The trailing space in each tag keeps
                // "[White " from matching "[WhiteElo ", "[WhiteFed " or "[WhiteClock " lines.
                if (line.indexOf("[Event ") >= 0) {
                    pgn = new PGN();
                    pgn.event = CommonUtils.substringInner(line, "[Event ".length());
                    continue;
                } else if (line.indexOf("[White ") >= 0) {
                    pgn.white = CommonUtils.substringInner(line, "[White ".length());
                    continue;
                } else if (line.indexOf("[Black ") >= 0) {
                    pgn.black = CommonUtils.substringInner(line, "[Black ".length());
                    continue;
                } else if (line.indexOf("[Result ") >= 0) {
                    pgn.result = CommonUtils.substringInner(line, "[Result ".length());
                    continue;
                } else if (line.indexOf("[Date ") >= 0) {
                    pgn.date = CommonUtils.substringInner(line, "[Date ".length());
                    continue;
                } else if (line.indexOf("[ECO ") >= 0) {
                    pgn.eco = CommonUtils.substringInner(line, "[ECO ".length());
                    continue;
                } else if (line.indexOf("[Round ") >= 0) {
                    pgn.round = CommonUtils.substringInner(line, "[Round ".length());
                    continue;
                } else if (line.indexOf("[Annotator ") >= 0) {
                    pgn.annotator = CommonUtils.substringInner(line, "[Annotator ".length());
                    continue;
                } else if (line.indexOf("[WhiteElo ") >= 0) {
                    pgn.eloWhite = CommonUtils.substringInner(line, "[WhiteElo ".length());
                    continue;
                } else if (line.indexOf("[BlackElo ") >= 0) {
                    pgn.eloBlack = CommonUtils.substringInner(line, "[BlackElo ".length());
                    continue;
                } else if (line.indexOf("[WhiteFed ") >= 0) {
                    pgn.whiteFed = CommonUtils.substringInner(line, "[WhiteFed ".length());
                    continue;
                } else if (line.indexOf("[BlackFed ") >= 0) {
                    pgn.blackFed = CommonUtils.substringInner(line, "[BlackFed ".length());
                    continue;
                }
                else if (line.indexOf("[FCGameId ") >= 0) {
                    // A non-numeric FCGameId value makes Integer.parseInt throw
                    // NumberFormatException, which is not caught here.
                    pgn.fcGameId = Integer.parseInt(CommonUtils.substringInner(line, "[FCGameId ".length()));
                    continue;
                }
                else if (line.indexOf("[WhiteClock ") >= 0) {
                    pgn.whiteClock = CommonUtils.substringInner(line, "[WhiteClock ".length());
                    continue;
                }
                else if (line.indexOf("[BlackClock ") >= 0) {
                    pgn.blackClock = CommonUtils.substringInner(line, "[BlackClock ".length());
                    continue;
                }
                else if (line.indexOf("[TimeControl ") >= 0) {
                    pgn.timeControl = CommonUtils.substringInner(line, "[TimeControl ".length());
                    continue;
                } else if (!line.startsWith("[") && line.length() > 0) {
                    //some notation came
                    notationBuilder.append(line).append(' ');
                    while ((line = reader.readLine()) != null && !line.startsWith("[Event ") && line.length() > 0) {
                        notationBuilder.append(line.replace('\n',' ')).append(' ');
                    }
                    pgn.notation = notationBuilder.toString();
                    PgnVO vo = new PgnVO(pgn,opId,timestamp,0,null,order);
                    games.add(vo);
                    // Clearing the buffer after copying keeps the next game's notation from
                    // starting with this game's moves.
                    notationBuilder.delete(0, notationBuilder.length());
                    order++;
                    // Moves that run straight into the next game's Event line end on it, so it
                    // starts that game here.
                    if (line != null && line.startsWith("[Event ")) {
                        pgn = new PGN();
                        pgn.event = CommonUtils.substringInner(line, "[Event ".length());
                    }
                    continue;
                }
            }
        } catch (IOException e) {
            // An IOException ends parsing, and the games completed before it are still returned.
            e.printStackTrace();
        }

        return games;
    }



    /**
     * With both flags the list is sorted by result, then fed, with no further tie-break. Result
     * alone sorts by result, then input order. Fed alone sorts by fed, then input order, but only
     * when userFed is set; otherwise the list is left as it is. With neither flag the list is put
     * in plain input order. Collections.sort is stable, so pairs that compare equal keep their
     * current relative position.
     */
    public void sortGames(boolean shouldSortByResult, boolean shouldSortByFed, List<PgnVO> pgnVOList) {

        if(shouldSortByResult && shouldSortByFed) {
            Collections.sort(pgnVOList, PGNComparatorEnum.combine(PGNComparatorEnum.RES_SORT, PGNComparatorEnum.FED_SORT));
        } else if (shouldSortByResult) {
            Collections.sort(pgnVOList, PGNComparatorEnum.combine(PGNComparatorEnum.RES_SORT, PGNComparatorEnum.DEFAULT_SORT));
        } else if (shouldSortByFed) {
            if(!TextUtils.isEmpty(userFed)) {
                Collections.sort(pgnVOList, PGNComparatorEnum.combine(PGNComparatorEnum.FED_SORT, PGNComparatorEnum.DEFAULT_SORT));
            }
        } else {
            Collections.sort(pgnVOList, PGNComparatorEnum.combine(PGNComparatorEnum.DEFAULT_SORT));
        }
    }

    /**
     * @param pgn1
     * @param pgn2
     * @return <0 if pgn1 is greater, 0 if both are same, and > 0 if pgn2 is greater. pgn without a player of fed is always lesser
     */


    public static int compareFed(PGN pgn1, PGN pgn2) {
        int result = -1;
        String pgn1WFed = pgn1.whiteFed;
        String pgn2WFed = pgn2.whiteFed;
        String pgn1BFed = pgn1.blackFed;
        String pgn2BFed = pgn2.blackFed;

        // Example with userFed "IND": game 1 with White "IND" against game 2 with Black "IND"
        // gives 0. Against a game with no "IND" player it gives -1, so game 1 sorts first. If only
        // game 2 has an "IND" player, the last branch gives 1.
        if(pgn1WFed != null && pgn1WFed.equals(userFed)) {
            result = (pgn1WFed.equals(pgn2WFed) || pgn1WFed.equals(pgn2BFed)) ? 0 : -1;
        } else if (pgn1BFed != null && pgn1BFed.equals(userFed)) {
            result = (pgn1BFed.equals(pgn2BFed) || pgn1BFed.equals(pgn2WFed)) ? 0 : -1;
        } else {
            result = (pgn2WFed != null && pgn2WFed.equals(userFed)) ? 1 : ((pgn2BFed != null && pgn2BFed.equals(userFed)) ? 1 : 0);
        }
        return result;
    }

    /**
     * @param pgn1
     * @param pgn2
     * @return 0 unless one of the games is ongoing ("*") and the results differ, then the results compared as strings
     */
    public static int compareResults(PGN pgn1, PGN pgn2) {

        String result1 = pgn1.result;
        String result2 = pgn2.result;
        // Finished results all count as equal; the strings are compared only when one side is "*".
        // "*" sorts before "1-0", "0-1" and "1/2-1/2" because its character code is lower than any
        // digit, so ongoing games come first.
        if("*".equals(result1) || "*".equals(result2)) {
            return (result1.equals(result2)) ? 0 : result1.compareTo(result2);
        }
        return 0;
    }

    public static int compareAvgElo(PgnVO pgn1, PgnVO pgn2) {
        PGN pgnA = pgn1.pgn;
        PGN pgnB = pgn2.pgn;

        int val1 = 0, val2 = 0;
        int result = 0;

        // The sums are compared, in descending order, only when both games carry both ratings;
        // otherwise the result is 0. Example: 2700+2650 = 5350 against 2500+2600 = 5100 gives a
        // negative value, putting the first game ahead. A non-numeric rating throws
        // NumberFormatException.
        if (!TextUtils.isEmpty(pgnA.eloWhite) && !TextUtils.isEmpty(pgnA.eloBlack)) {
            if(!TextUtils.isEmpty(pgnB.eloWhite) && !TextUtils.isEmpty(pgnB.eloBlack)) {
                val1 = Integer.parseInt(pgnA.eloWhite) + Integer.parseInt(pgnA.eloBlack);
                val2 = Integer.parseInt(pgnB.eloWhite) + Integer.parseInt(pgnB.eloBlack);
                result = Integer.valueOf(val2).compareTo(Integer.valueOf(val1));
            }
        }
        return result;
    }

    /**
     * Uses the same tag handling as parseGames but with a local buffer. It returns as soon as the
     * first game's moves are read, so later games are ignored, and it returns null when the text
     * has no move line.
     */
    public static PGN parsePgn(String rows) {
        String line;
        StringBuilder notationBuilder = new StringBuilder(100);
        try {
            BufferedReader reader = new BufferedReader(new StringReader(rows));

            PGN pgn = null;
            System.currentTimeMillis();
            while ((line = reader.readLine()) != null) {
                if (line.indexOf("[Event ") >= 0) {
                    pgn = new PGN();
                    pgn.event = CommonUtils.substringInner(line, "[Event ".length());
                    continue;
                } else if (line.indexOf("[White ") >= 0) {
                    pgn.white = CommonUtils.substringInner(line, "[White ".length());
                    continue;
                } else if (line.indexOf("[Black ") >= 0) {
                    pgn.black = CommonUtils.substringInner(line, "[Black ".length());
                    continue;
                } else if (line.indexOf("[Result ") >= 0) {
                    pgn.result = CommonUtils.substringInner(line, "[Result ".length());
                    continue;
                } else if (line.indexOf("[Date ") >= 0) {
                    pgn.date = CommonUtils.substringInner(line, "[Date ".length());
                    continue;
                } else if (line.indexOf("[ECO ") >= 0) {
                    pgn.eco = CommonUtils.substringInner(line, "[ECO ".length());
                    continue;
                } else if (line.indexOf("[Round ") >= 0) {
                    pgn.round = CommonUtils.substringInner(line, "[Round ".length());
                    continue;
                } else if (line.indexOf("[Annotator ") >= 0) {
                    pgn.annotator = CommonUtils.substringInner(line, "[Annotator ".length());
                    continue;
                } else if (line.indexOf("[WhiteElo ") >= 0) {
                    pgn.eloWhite = CommonUtils.substringInner(line, "[WhiteElo ".length());
                    continue;
                } else if (line.indexOf("[BlackElo ") >= 0) {
                    pgn.eloBlack = CommonUtils.substringInner(line, "[BlackElo ".length());
                    continue;
                } else if (line.indexOf("[WhiteFed ") >= 0) {
                    pgn.whiteFed = CommonUtils.substringInner(line, "[WhiteFed ".length());
                    continue;
                } else if (line.indexOf("[BlackFed ") >= 0) {
                    pgn.blackFed = CommonUtils.substringInner(line, "[BlackFed ".length());
                    continue;
                }
                else if (line.indexOf("[FCGameId ") >= 0) {
                    pgn.fcGameId = Integer.parseInt(CommonUtils.substringInner(line, "[FCGameId ".length()));
                    continue;
                }
                else if (line.indexOf("[WhiteClock ") >= 0) {
                    pgn.whiteClock = CommonUtils.substringInner(line, "[WhiteClock ".length());
                    continue;
                }
                else if (line.indexOf("[BlackClock ") >= 0) {
                    pgn.blackClock = CommonUtils.substringInner(line, "[BlackClock ".length());
                    continue;
                }
                else if (line.indexOf("[TimeControl ") >= 0) {
                    pgn.timeControl = CommonUtils.substringInner(line, "[TimeControl ".length());
                    continue;
                }
                else if (!line.startsWith("[") && line.length() > 0) {
                    //some notation came
                    notationBuilder.append(line).append(' ');
                    while ((line = reader.readLine()) != null && !line.startsWith("[Event ") && line.length() > 0) {
                        notationBuilder.append(line.replace('\n',' ')).append(' ');
                    }
                    pgn.notation = notationBuilder.toString();
                    notationBuilder.delete(0, notationBuilder.length());
                    return pgn;
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Prefers the SIM country, then the network country on non-CDMA phones, then the configured
     * locale's country on CDMA phones. Codes are upper-cased with Locale.US so the result does not
     * depend on the device language. A non-CDMA phone without a usable network code, or any
     * exception, gives null.
     */
    public static String getCountryCode(Context context) {
        try {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            final String simCountry = tm.getSimCountryIso();
            if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
                return simCountry.toUpperCase(Locale.US);
            }
            else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // not a CDMA device
                String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
                    return networkCountry.toUpperCase(Locale.US);
                }
            } else {
                // May return an empty string when the locale has no country.
                return context.getResources().getConfiguration().locale.getCountry();
            }
        }
        catch (Exception e) { }
        return null;
    }

   /**
    * Stops at the first game whose result is "*"; an empty list gives false.
    */
   public static boolean hasOngoingGame(List<PgnVO> pgnVOList) {
        boolean result = false;
        for(int i = 0; i < pgnVOList.size(); i++) {
            PgnVO pgnVO = pgnVOList.get(i);
            if("*".equals(pgnVO.pgn.result)) {
                result = true;
                break;
            }
        }
        return result;
   }


}
