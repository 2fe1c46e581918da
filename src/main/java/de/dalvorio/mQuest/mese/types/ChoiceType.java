/*
 * Translates between lower-case choice-kind keywords and the int codes 1 to 34, with -1 for
 * anything unrecognised. matchType(String) tests the keywords one after another with equals, and
 * matchType(int) is the inverse switch. A code and its keyword therefore have to be added to both
 * methods together. CHOICEARRAY is built once during class initialisation by running each listed
 * code through matchType(int).
 */
package de.dalvorio.mQuest.mese.types;

public class ChoiceType
{
  /**
   * Matching is exact and case sensitive: "Radiogroup" or " radiogroup" yields UNASSIGNED. Each
   * string equals at most one keyword, so the order of the tests changes only how many comparisons
   * run, e.g. "web" is the 34th keyword compared.
   */
  public static int matchType(String typeString)
  {
    // Null is checked before any equals call, so a null string yields UNASSIGNED instead of
    // throwing.
    if (typeString == null)
      return UNASSIGNED;
    else if (typeString.equals("radiogroup"))
      return RADIOGROUP;
    else if (typeString.equals("combobox"))
      return COMBOBOX;
    else if (typeString.equals("checkbox"))
      return CHECKBOX;
    else if (typeString.equals("list"))
      return LIST;
    else if (typeString.equals("horizontallist"))
      return HORIZONTALLIST;
    else if (typeString.equals("imap"))
      return IMAP;
    else if (typeString.equals("yyyy"))
      return YYYY;
    else if (typeString.equals("mm_yyyy"))
      return MM_YYYY;
    else if (typeString.equals("dd_mm_yyyy"))
      return DD_MM_YYYY;
    else if (typeString.equals("day_duration"))
      return DAY_DURATION;
    else if (typeString.equals("flightnumber"))
      return FLIGHTNUMBER;
    else if (typeString.equals("audio"))
      return AUDIO;
    else if (typeString.equals("video"))
      return VIDEO;
    else if (typeString.equals("picture"))
      return PICTURE;
    else if (typeString.equals("trafficentrance"))
      return ENTRANCE;
    else if (typeString.equals("trafficexit"))
      return EXIT;
    else if (typeString.equals("eurocent"))
      return EUROCENT;
    else if (typeString.equals("note"))
      return NOTE;
    else if (typeString.equals("scale"))
      return SCALE;
    else if (typeString.equals("number"))
      return NUMBER;
    else if (typeString.equals("location"))
      return LOCATION;
    else if (typeString.equals("rank_model"))
      return RANK_MODEL;
    else if (typeString.equals("rank_modeltype"))
      return RANK_MODEL_TYPE;
    else if (typeString.equals("rank_standard"))
      return RANK_STANDARD;
    else if (typeString.equals("date"))
      return DATE;
    else if (typeString.equals("time"))
      return TIME;
    else if (typeString.equals("text"))
      return TEXT;
    else if (typeString.equals("opticalcode"))
      return OPTICAL_CODE;
    else if (typeString.equals("filechooser"))
      return FILE_CHOOSER;
    else if (typeString.equals("multipicture"))
      return MULTIPICTURE;
    else if (typeString.equals("dnd_1d"))
      return DND_1D;
    else if (typeString.equals("dnd_2d"))
      return DND_2D;
    else if (typeString.equals("markingpicture"))
      return MARKING_PICTURE;
    else if (typeString.equals("web"))
      return WEB;

    // Reached only after all 34 keyword tests fail, e.g. for "rank", which starts three keywords
    // but equals none of them.
    return UNASSIGNED;

  }

  /**
   * Inverse of matchType(String): for each code 1 to 34, matchType(matchType(code)) returns the
   * same code. For example, 15 gives "trafficentrance", and that string gives 15 back.
   */
  public static String matchType(int type)
  {
    switch (type)
    {
        case RADIOGROUP:
          return "radiogroup";
        case COMBOBOX:
          return "combobox";
        case CHECKBOX:
          return "checkbox";
        case LIST:
          return "list";
        case HORIZONTALLIST:
          return "horizontallist";
        case IMAP:
          return "imap";
        case YYYY:
          return "yyyy";
        case MM_YYYY:
          return "mm_yyyy";
        case DD_MM_YYYY:
          return "dd_mm_yyyy";
        case DAY_DURATION:
          return "day_duration";
        case FLIGHTNUMBER:
          return "flightnumber";
        case AUDIO:
          return "audio";
        case VIDEO:
          return "video";
        case PICTURE:
          return "picture";
        case ENTRANCE:
          return "trafficentrance";
        case EXIT:
          return "trafficexit";
        case EUROCENT:
          return "eurocent";
        case NOTE:
          return "note";
        case SCALE:
          return "scale";
        case NUMBER:
          return "number";
        case LOCATION:
          return "location";
        case RANK_MODEL:
          return "rank_model";
        case RANK_MODEL_TYPE:
          return "rank_modeltype";
        case RANK_STANDARD:
          return "rank_standard";
        case DATE:
          return "date";
        case TIME:
          return "time";
        case TEXT:
          return "text";
        case OPTICAL_CODE:
          return "opticalcode";
        case FILE_CHOOSER:
          return "filechooser";
        case MULTIPICTURE:
          return "multipicture";
        case DND_1D:
          return "dnd_1d";
        case DND_2D:
          return "dnd_2d";
        case MARKING_PICTURE:
          return "markingpicture";
        case WEB:
          return "web";
        default:
          // Any code without a case, including UNASSIGNED (-1), yields null, so callers that print
          // or compare the result must handle null.
          return null; 
    }
  }

  /**
   * -1 lies outside the 1 to 34 range of real codes. The case labels in matchType(int) must stay
   * distinct, or that switch no longer compiles.
   */
  public final static int UNASSIGNED = -1;

  public final static int RADIOGROUP = 1;

  public final static int COMBOBOX = 2;

  public final static int CHECKBOX = 3;

  public final static int LIST = 4;

  public final static int HORIZONTALLIST = 5;

  public final static int IMAP = 6;

  public final static int YYYY = 7;

  public final static int MM_YYYY = 8;

  public final static int DD_MM_YYYY = 9;

  public final static int DAY_DURATION = 10;

  public final static int FLIGHTNUMBER = 11;

  public final static int AUDIO = 12;

  /**
   * PICTURE is 13 and VIDEO 14 even though matchType(String) tests "video" before "picture"; the
   * constant values, not the order of the tests, define the codes.
   */
  public final static int PICTURE = 13;

  public final static int VIDEO = 14;

  /**
   * ENTRANCE and EXIT are spelled "trafficentrance" and "trafficexit" as keywords, so the constant
   * name differs from the string it matches.
   */
  public final static int ENTRANCE = 15;

  public final static int EXIT = 16;

  public final static int EUROCENT = 17;

  public final static int NOTE = 18;

  public final static int SCALE = 19;

  public final static int NUMBER = 20;

  public final static int LOCATION = 21;

  public final static int RANK_MODEL = 22;

  public final static int RANK_MODEL_TYPE = 23;

  public final static int RANK_STANDARD = 24;

  public final static int DATE = 25;

  public final static int TIME = 26;

  public final static int TEXT = 27;

  public final static int OPTICAL_CODE = 28;

  public final static int FILE_CHOOSER = 29;

  public final static int MULTIPICTURE = 30;

  public final static int DND_1D = 31;

  public final static int DND_2D = 32;

  public final static int MARKING_PICTURE = 33;

  public final static int WEB = 34;

  /**
   * The int constants are compile-time constants, so the matchType(int) calls here already see
   * their final values when the class initialises. Each element is the keyword of the listed code
   * in the order written, e.g. element 0 is "radiogroup" and element 1 is "combobox".
   */
  public final static String CHOICEARRAY[] =
  {
      matchType(RADIOGROUP), matchType(COMBOBOX), matchType(CHECKBOX), matchType(LIST), matchType(HORIZONTALLIST), matchType(YYYY), matchType(MM_YYYY), matchType(DD_MM_YYYY), matchType(DAY_DURATION), matchType(FLIGHTNUMBER), matchType(AUDIO), matchType(PICTURE), matchType(VIDEO),
      matchType(ENTRANCE), matchType(EXIT), matchType(EUROCENT), matchType(NOTE), matchType(SCALE), matchType(NUMBER), matchType(LOCATION), matchType(RANK_MODEL), matchType(RANK_MODEL_TYPE), matchType(RANK_STANDARD), matchType(DATE), matchType(TIME), matchType(TEXT),
      matchType(OPTICAL_CODE), matchType(FILE_CHOOSER), matchType(MULTIPICTURE), matchType(DND_1D), matchType(DND_2D), matchType(MARKING_PICTURE), matchType(WEB)
  };
}
