/*
 * Converts between stored field values and the text shown in forms, in both directions. The format
 * methods take a value and a field or form component, pick the display or input pattern, and pass
 * them to one switch on the field type. That switch renders numbers through DecimalFormat, dates
 * and times through SimpleDateFormat, and strings through a Swing mask. The parse methods copy the
 * field's constraints into a DbFieldPropertiesWrapper and hand it to a matching switch. That
 * switch turns text back into Number, Date, Boolean or String, applies not-null, length, range and
 * URL-prefix checks, and reports failures as FormattingException with messages from the resource
 * bundle. Both directions share the cached number format, the decimal symbols and the single mask
 * formatter with its text field, and each call reconfigures them with its own pattern.
 */
package com.ixnovia.plaant.ui.formatter;

import com.ixnovia.plaant.DbBrowser;
import com.ixnovia.plaant.dbdef.DbField;
import com.ixnovia.plaant.dbdef.DbFieldType;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.DbFieldComponent;
import com.ixnovia.plaant.util.PlaantUtilities;
import com.ixnovia.util.Log;
import com.ixnovia.util.ResourceBundleHelper;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.JFormattedTextField;
import javax.swing.text.MaskFormatter;

public class GenericFormatter implements Formatter {
  private DateFormat date;

  private SimpleDateFormat dateSimple;

  private SimpleDateFormat timeSimple;

  private DateFormat time;

  /**
   * number is created lazily with the locale of the first call that needs it, and later calls only
   * re-apply a pattern to it, so it keeps that first locale's symbols; currencyNumber and
   * percentageNumber are cached per instance in the same way.
   */
  private NumberFormat number, currencyNumber, percentageNumber;

  /**
   * The mask formatter drives formattedTextField, and string formatting and parsing each set its
   * mask and literal mode again before using it.
   */
  private MaskFormatter maskFormatter = new MaskFormatter();

  private JFormattedTextField formattedTextField = new JFormattedTextField(maskFormatter);

  private DbBrowser dbBrowser;

  /**
   * Set by the first parseNumber call with that call's locale, and checkNumberLength reads the
   * decimal separator from it, so parseNumber must run before checkNumberLength.
   */
  private DecimalFormatSymbols decimalFormatSymbols;

  /**
   * Split on ';' into four prefixes that URL text must start with; the match is case sensitive, so
   * "HTTP:" does not pass.
   */
  private final String URL_PREFIXES = "http:;https:;mailto:;ftp:";

  public GenericFormatter(DbBrowser dbBrowser) {
    this.dbBrowser = dbBrowser;
  }

  /**
   * forInput picks the pattern used in editable fields instead of the display pattern, and string
   * values get their mask applied.
   */
  public String format(Object data, DbField fld, Locale loc, boolean forInput) {
    // SAFETY - if data is null, return ""
    String pattern;
    if (forInput) {
      pattern = fld.getFormatPatternForInput();
    } else {
      pattern = fld.getFormatPattern();
    }
    return formatInternal(data, fld.getType(), pattern, loc, fld.getName(),
                          fld.getPrecision(), fld.getScale(), forInput, false);
  }

  /**
   * Same as format but with the light flag set, so string values come back unchanged even when the
   * field has a mask pattern.
   */
  public String formatLight(Object data, DbField fld, Locale loc, boolean forInput) {
    String pattern;
    if (forInput) {
      pattern = fld.getFormatPatternForInput();
    } else {
      pattern = fld.getFormatPattern();
    }
    return formatInternal(data, fld.getType(), pattern, loc, fld.getName(),
                          fld.getPrecision(), fld.getScale(), forInput, true);
  }

  /**
   * Form component variant of format; the component's field id is used as the name in log
   * messages.
   */
  public String format(Object data, DbFieldComponent comp, Locale loc, boolean forInput) {
    // SAFETY - if data is null, return ""
    String pattern;
    if (forInput) {
      pattern = comp.getFormatPatternForInput();
    } else {
      pattern = comp.getFormatPattern();
    }
    return formatInternal(data, comp.getFieldType(), pattern, loc,
      comp.getDbFieldId(), comp.getPrecision(), comp.getScale(),
      forInput, false);
  }

  private String formatInternal(Object data, DbFieldType fType, String formatPattern, Locale loc,
                                String fldName, int precision, int scale, boolean forInput,
                                boolean formatLight) {
    // Null and the empty string both become "" before the type is looked at, so they never reach
    // the type checks or the "???" fallback.
    if (data == null) return "";
    // quick SAFETY FOR Strings
    if (data instanceof String && ((String) data).equals("")) return "";
    // A null pattern uses the precision and scale default, the keywords "currency" and
    // "percentage" pick the locale's currency or percent format, and any other text is applied as
    // a DecimalFormat pattern; a value that is not a Number is logged and shown as "???" instead
    // of throwing.
    switch (fType.getId()) {
      case DbFieldType.DOUBLE_TYPE_ID:
      case DbFieldType.INTEGER_TYPE_ID:
      case DbFieldType.NUMERIC_TYPE_ID:
        if (data instanceof Number) {
          double num = ((Number)data).doubleValue();
          if (formatPattern == null) {
            // E.g. precision 5 and scale 2 give "###.##", so 1234.567 is rounded to "1234.57" with
            // a US locale.
            String defaultFormatPattern = createDefaultNumberPattern(precision, scale);
            if (number == null) {
              number = NumberFormat.getInstance(loc);
            }
            // The cast assumes NumberFormat.getInstance returned a DecimalFormat; any other
            // subclass would raise ClassCastException here.
            DecimalFormat df = (DecimalFormat) number;
            df.applyPattern(defaultFormatPattern);
            // Some locales, such as Czech, group thousands with U+00A0; turning it into a plain
            // space lets stripWhiteChars remove it when the text is parsed back.
            return convertHardSpaces(df.format(num));
          }
          else if (formatPattern.equals("currency")) {
            if (currencyNumber == null) {
              currencyNumber = NumberFormat.getCurrencyInstance(loc);
            }
            // The currency format uses the locale's symbol and digit count and ignores precision
            // and scale.
            return convertHardSpaces(currencyNumber.format(num));
          }
          else if (formatPattern.equals("percentage")) {
            if (percentageNumber == null) {
              percentageNumber = NumberFormat.getPercentInstance(loc);
            }
            return convertHardSpaces(percentageNumber.format(num));
          }
          else {
            if (number == null) {
              number = NumberFormat.getInstance(loc);
            }
            DecimalFormat df = (DecimalFormat) number;
            df.applyPattern(formatPattern);
            return convertHardSpaces(df.format(num));
          }
        }
        else { // not number type
          Log.err("java.lang.Number expected in GenericFormatter.format:("+fldName+"="+data+")"+data.getClass().getName());
          return "???";
        }
      case DbFieldType.DATE_TYPE_ID:
        if (data instanceof Date) {
          if (formatPattern == null) {
            formatPattern = PlaantUtilities.getDefaultDatePattern(dbBrowser, loc);
          }
          // A new SimpleDateFormat is built on every call, so dateSimple only keeps the last
          // pattern used.
          dateSimple = new SimpleDateFormat(formatPattern, loc);
          return dateSimple.format((Date) data);
        }
        else {
          Log.err("java.util.Date expected in GenericFormatter.format:(" +
                         fldName + "=" + data + ")");
          return "???";
        }
      case DbFieldType.TIME_TYPE_ID:
        if (data instanceof Date) {
          if (formatPattern == null) {
            formatPattern = PlaantUtilities.getDefaultTimePattern(dbBrowser, loc);
          }
          timeSimple = new SimpleDateFormat(formatPattern, loc);
          return timeSimple.format((Date) data);
        }
        else {
          Log.err("java.util.Date expected in GenericFormatter.format:(" +
                         fldName + "=" + data + ")");
          return "???";
        }
      // The value is set without literals and the field's text comes back with the mask's literals
      // inserted, e.g. mask "###-###" and "123456" give "123-456".
      case DbFieldType.STRING_TYPE_ID:
        // format the text pattern
        if (!formatLight && formatPattern != null) {
          try {
            // setMask declares ParseException for an unusable mask; it is rethrown unchecked
            // because format declares no checked exception.
            maskFormatter.setMask(formatPattern);
            maskFormatter.setValueContainsLiteralCharacters(false);
            formattedTextField.setValue(data.toString());
            return formattedTextField.getText().toString();
          }
          catch (ParseException pe) {
            throw new RuntimeException(pe);
          }
        }
        else {
          return data.toString();
        }
      default:
        // Every type not handled above, such as text, boolean or URL, is shown through toString.
        return data.toString();
    }
  }

  public String getFormatExample(DbField fld, Locale loc, ResourceBundle bundle) {
    return getFormatExampleInternal(fld.getType(), fld.getFormatPatternForInput(), loc, fld.getName(), bundle, fld.getPrecision(), fld.getScale());
  }

  public String getFormatExample(DbFieldComponent fcomp, Locale loc, ResourceBundle bundle) {
    return getFormatExampleInternal(fcomp.getFieldType(), fcomp.getFormatPatternForInput(), loc, fcomp.getDbFieldId(), bundle, fcomp.getPrecision(), fcomp.getScale());
  }

  /**
   * Dates and times show the current moment formatted with the input pattern, followed by the
   * pattern itself. Numbers and strings show only the pattern, the default number pattern or the
   * bundle's "Unformatted" text. URL fields show a fixed sample address, and every other type,
   * double included, returns null.
   */
  private String getFormatExampleInternal(DbFieldType type, String formatPatternForInput, Locale loc, String fldName, ResourceBundle bundle, int precision, int scale) {
    String exmp = "";
    if (type.equals(DbFieldType.DATE_TYPE)) {
      exmp = formatInternal(new Date(), type, formatPatternForInput, loc, fldName, precision, scale, true, false);
      if (formatPatternForInput == null) {
        exmp += " " + PlaantUtilities.getDefaultDatePattern(dbBrowser, loc);
      }
      else {
        exmp += " " + formatPatternForInput;
      }
    }
    else if (type.equals(DbFieldType.TIME_TYPE)) {
      exmp = formatInternal(new Date(), type, formatPatternForInput, loc, fldName, precision, scale, true, false);
      if (formatPatternForInput == null) {
        exmp += " " + PlaantUtilities.getDefaultTimePattern(dbBrowser, loc);
      }
      else {
        exmp += " " + formatPatternForInput;
      }
    }
    else if (type.equals(DbFieldType.NUMERIC_TYPE)) {
      if (formatPatternForInput == null) {
        exmp = createDefaultNumberPattern(precision, scale);
      }
      else {
        exmp = formatPatternForInput;
      }
    }
    else if (type.equals(DbFieldType.INTEGER_TYPE)) {
      if (formatPatternForInput == null) {
        exmp = createDefaultNumberPattern(precision, scale);
      }
      else {
        exmp = formatPatternForInput;
      }
    }
    else if (type.equals(DbFieldType.STRING_TYPE)) {
      if (formatPatternForInput == null) {
        exmp = ResourceBundleHelper.getString(bundle, "Unformatted");
      }
      else {
        exmp = formatPatternForInput;
      }
    }
    else if (type.equals(DbFieldType.URL_TYPE)) {
      exmp = "http://www.google.com";
    }
    else { // no example
      return null;
    }
    // The result has the form "(" + the "InputFormatExample" label + ":" + example + ")" with no
    // space after the colon, e.g. an integer field of precision 4 and scale 0 gives
    // "(label:####)".
    StringBuffer html = new StringBuffer();
    html.append("(").append(ResourceBundleHelper.getString(bundle, "InputFormatExample")).append(":");
    html.append(exmp).append(")");
    return html.toString();
  }

  /**
   * Copying the constraints into a wrapper lets parseInternal serve DbField and component alike;
   * null text returns null here, before the not-null check can reject it.
   */
  public Object parse(String txt, DbField fld, Locale loc, ResourceBundle bundle) throws FormattingException {
    String pattern = fld.getFormatPatternForInput();
    DbFieldPropertiesWrapper properties = new DbFieldPropertiesWrapper();
    properties.setFormatPattern(pattern);
    properties.setHigh(fld.getHigh());
    properties.setLow(fld.getLow());
    properties.setMaxSize(fld.getMaxSize());
    properties.setNotNull(fld.isNotNull());
    properties.setRangeCheckEnabled(fld.isRangeCheckEnabled());
    properties.setType(fld.getType());
    properties.setPrecision(fld.getPrecision());
    properties.setScale(fld.getScale());
    if (txt != null) {
      return parseInternal(txt, properties, loc, bundle, false);
    }
    else return null;
  }

  /**
   * Unlike the DbField variant, null text is passed on to parseInternal, so a not-null field
   * rejects it there.
   */
  public Object parse(String txt, DbFieldComponent fieldCmp, Locale loc, ResourceBundle bundle) throws FormattingException {
    String pattern = fieldCmp.getFormatPatternForInput();
    DbFieldPropertiesWrapper properties = new DbFieldPropertiesWrapper();
    properties.setFormatPattern(pattern);
    properties.setHigh(fieldCmp.getHigh());
    properties.setLow(fieldCmp.getLow());
    properties.setMaxSize(fieldCmp.getMaxSize());
    properties.setNotNull(fieldCmp.isNotNull());
    properties.setRangeCheckEnabled(fieldCmp.isRangeCheckEnabled());
    properties.setType(fieldCmp.getFieldType());
    properties.setPrecision(fieldCmp.getPrecision());
    properties.setScale(fieldCmp.getScale());
    return parseInternal(txt, properties, loc, bundle, false);
  }

  /**
   * Light mode skips the not-null, size, range and mask checks but still checks type syntax and
   * URL prefixes.
   */
  public Object parseLight(String txt, DbField fld, Locale loc, ResourceBundle bundle) throws FormattingException {
    String pattern = fld.getFormatPatternForInput();
    DbFieldPropertiesWrapper properties = new DbFieldPropertiesWrapper();
    properties.setFormatPattern(pattern);
    properties.setHigh(fld.getHigh());
    properties.setLow(fld.getLow());
    properties.setMaxSize(fld.getMaxSize());
    properties.setNotNull(fld.isNotNull());
    properties.setRangeCheckEnabled(fld.isRangeCheckEnabled());
    properties.setType(fld.getType());
    properties.setPrecision(fld.getPrecision());
    properties.setScale(fld.getScale());
    if (txt != null) {
      return parseInternal(txt, properties, loc, bundle, true);
    }
    else return null;
  }

  /**
   * Creates number pattern which can be displayed/used for the DecimalFormat
   *
   * E.g.: precision = 3; scale = 2
   *
   * #.##
   */
  private String createDefaultNumberPattern(int precision, int scale) {
    // When precision is not larger than scale no integer '#' is added, e.g. precision 2 and scale
    // 2 give ".##"; scale 0 adds no point, e.g. precision 3 gives "###".
    int numbersOnTheLeft = precision - scale;
    StringBuffer numberPattern = new StringBuffer();
    for (int i = 0; i < numbersOnTheLeft; i++) {
      numberPattern.append("#");
    }
    if (scale > 0) {
      numberPattern.append(".");
      for (int i = 0; i < scale; i++) {
        numberPattern.append("#");
      }
    }
    return numberPattern.toString();
  }

  /**
   * Converts hard spaces which are used in a DecimalFormat for Czech version
   * to regular spaces
   */
  private String convertHardSpaces(String input) {
    // Character 160 is U+00A0, the no-break space.
    StringBuffer filtered = new StringBuffer(input.length());
    for (int i = 0; i < input.length(); i++) {
      char c = input.charAt(i);
      // hard space is 160 or A0
      if (c == 160) filtered.append(' ');
      else filtered.append(c);
    }
    return filtered.toString();
  }

  /**
   * Removes spaces from the number input and converts the decimal point
   * according to the locale so that DecimalFormat
   * can parse the number accurately.
   *
   * E.g. For Czech locale converts 20.06 to 20,06
   *      For US locale 20.06 will stay 20.06
   */
  private String stripWhiteChars(String input, Locale loc) {
    StringBuffer filtered = new StringBuffer(input.length());
    for (int i = 0; i < input.length(); i++) {
      char c = input.charAt(i);
      // Only the ASCII space is dropped; other whitespace such as a tab stays in the text.
      if (c == ' ') continue; // skip them
      if (c == '.') {
        // Only the country code is compared, so a locale with Czech language but another or no
        // country keeps the point.
        if (loc.getCountry().equalsIgnoreCase("cz")) filtered.append(',');
        else filtered.append(c);
      }
      else filtered.append(c);
    }
    return filtered.toString();
  }

  /**
   * Returns null for null or empty text; otherwise it returns the Number chosen by DecimalFormat,
   * which is a Long when the value fits and a Double otherwise, e.g. "42" gives a Long and "4.5" a
   * Double.
   */
  public Number parseNumber(String txt, String formatPattern, Locale loc,
                            int precision, int scale) throws java.text.ParseException {
    if (txt != null && !txt.equals("")) {
      if (decimalFormatSymbols == null) {
        decimalFormatSymbols = new DecimalFormatSymbols(loc);
      }
      // Formating input before passing into DecimalFormat
      txt = stripWhiteChars(txt, loc);
      Number n = null;
      if (number == null) {
        number = NumberFormat.getInstance(loc);
      }
      String resultPattern;
      if (formatPattern == null) {
        resultPattern = createDefaultNumberPattern(precision, scale);
      }
      else resultPattern = formatPattern;

      // DecimalFormat does not limit the number of digits, e.g. #.## would accept 345.345
      checkNumberLength(txt, resultPattern);


      // The digit count is checked first against the stripped text, because applyPattern would not
      // limit how many digits the parse accepts.
      DecimalFormat df = (DecimalFormat) number;
      df.applyPattern(resultPattern);
      // The whole text must form the number; text left over after it is rejected.
      ParsePosition pos = new ParsePosition(0);
      n = df.parse(txt, pos);
      // E.g. "12abc" parses as 12 and stops at index 2, short of length 5, so it is rejected with
      // 2 as the error offset.
      if (n == null || pos.getIndex() != txt.length()) {
        throw new ParseException("Unparseable number: \"" + txt + "\"", pos.getIndex());
      }
      return n;
    }
    return null;
  }


  /**
   * Counts digits on each side of the locale's decimal separator and '#' on each side of the
   * pattern's point. E.g. pattern "#.##" with US text "345.345" has 3 integer digits against 1 '#'
   * and throws with offset -1. Signs and grouping separators are not digits, so "-1,234" counts 4
   * integer digits.
   */
  private void checkNumberLength(String number, String pattern) throws ParseException {
    String rightPart = null;
    int decimalPos = number.indexOf(decimalFormatSymbols.getDecimalSeparator());

    String leftPart;
    if (decimalPos == -1) {
      leftPart = number;
    }
    else {
      leftPart = number.substring(0, decimalPos);
      rightPart = number.substring(decimalPos + 1);
    }

    String rightMaskPart = null;
    // Patterns given to applyPattern always use '.' as the decimal point whatever the locale,
    // which is why the mask is split at '.' while the input is split at the locale's separator.
    int decimalMaskPos = pattern.indexOf(".");

    String leftMaskPart;
    if (decimalMaskPos == -1) {
      leftMaskPart = pattern;
    }
    else {
      leftMaskPart = pattern.substring(0, decimalMaskPos);
      rightMaskPart = pattern.substring(decimalMaskPos + 1);
    }

    int leftPartNumbers = 0;
    for (int i = 0; i < leftPart.length(); i++) {
      if (Character.isDigit(leftPart.charAt(i))) {
        leftPartNumbers++;
      }
    }

    int rightPartNumbers = 0;
    if (rightPart != null) {
      for (int i = 0; i < rightPart.length(); i++) {
        if (Character.isDigit(rightPart.charAt(i))) {
          rightPartNumbers++;
        }
      }
    }

    int leftMaskPartNumbers = 0;
    for (int i = 0; i < leftMaskPart.length(); i++) {
      if (leftMaskPart.charAt(i) == '#') {
        leftMaskPartNumbers++;
      }
    }

    int rightMaskPartNumbers = 0;
    if (rightMaskPart != null) {
      for (int i = 0; i < rightMaskPart.length(); i++) {
        if (rightMaskPart.charAt(i) == '#') {
          rightMaskPartNumbers++;
        }
      }
    }

    // Text without a separator has no fraction digits and passes on that side; a pattern without a
    // point allows no fraction digits.
    if (leftPartNumbers <= leftMaskPartNumbers && rightPartNumbers <= rightMaskPartNumbers) {
      // ok pass
    }
    else {
      throw new ParseException("Too many digits for format " + pattern, -1);
    }
  }

  // Parses the text according to the field type; in light mode the
  // not-null, size and range checks are skipped.
  private Object parseInternal(String txt,
                               DbFieldPropertiesWrapper wrapper,
                               Locale loc, ResourceBundle bundle, boolean parseLight) throws FormattingException {
    try {
      String formatPattern = wrapper.getFormatPattern();
      DbFieldType fType = wrapper.getType();
      // Empty or whitespace-only text fails here, before the type switch, when the field is
      // not-null.
      if (!parseLight && wrapper.isNotNull()) {
        if (txt == null || txt.trim().length() == 0) {
          throw new FormattingException(ResourceBundleHelper.getString(bundle, "Msg0027"));
        }
      }
      Boolean b;
      switch (fType.getId()) {
        case DbFieldType.TEXT_TYPE_ID:
          // A max size of zero or less puts no limit on the length of a text field.
          if (!parseLight && wrapper.getMaxSize() > 0) {
            if (txt != null && txt.length() > wrapper.getMaxSize()) {
              throw new FormattingException(ResourceBundleHelper.getString(bundle, "Msg0029") + wrapper.getMaxSize());
            }
          }
          return txt;

        case DbFieldType.DOUBLE_TYPE_ID:
        case DbFieldType.INTEGER_TYPE_ID:
        case DbFieldType.NUMERIC_TYPE_ID:
          // Null comes back for empty text, and the range check is then skipped, so the field is
          // simply cleared.
          Number n = parseNumber(txt, formatPattern, loc, wrapper.getPrecision(), wrapper.getScale());
          if (!parseLight && n != null) {
            if (!isNumberInRange(n, wrapper)) {
              throw new FormattingException(
                  ResourceBundleHelper.getString(bundle, "Msg0028") + " " + wrapper.getLow() + "..." + wrapper.getHigh());
            }
          }
          return n;
        case DbFieldType.BOOLEAN_TYPE_ID:
          // Boolean(String) is true only for "true" in any letter case; any other text, and null,
          // gives false.
          b = new Boolean(txt);
          return b;

        case DbFieldType.DATE_TYPE_ID:
          // Empty text reaches this point only when the not-null check passed or was skipped, and
          // it then clears the date.
          if (txt == null || txt.equals("")) {
            return null;
          }
          if (formatPattern == null) {
            formatPattern = PlaantUtilities.getDefaultDatePattern(dbBrowser, loc);
          }
          dateSimple = new SimpleDateFormat(formatPattern, loc);
          // Text that does not match the pattern throws ParseException, which the catch at the end
          // turns into the bundle message.
          return dateSimple.parse(txt);
        case DbFieldType.TIME_TYPE_ID:
          if (txt == null || txt.equals("")) {
            return null;
          }
          if (formatPattern == null) {
            formatPattern = PlaantUtilities.getDefaultTimePattern(dbBrowser, loc);
          }
          timeSimple = new SimpleDateFormat(formatPattern, loc);
          return timeSimple.parse(txt);
        case DbFieldType.STRING_TYPE_ID:
          if (txt == null || txt.equals("")) {
            return null;
          }
          // The text is first read as containing literals, then the mode is switched so that
          // commitEdit stores the value without them, e.g. "123-456" under mask "###-###" gives
          // "123456"; text that does not fit the mask fails in commitEdit.
          if (!parseLight && formatPattern != null) {
            try {
              maskFormatter.setMask(formatPattern);
              maskFormatter.setValueContainsLiteralCharacters(true);
              formattedTextField.setValue(txt);

              // fetch only the text without literals
              maskFormatter.setValueContainsLiteralCharacters(false);
              formattedTextField.commitEdit();
              txt = formattedTextField.getValue().toString();
            }
            catch (ParseException ex) {
              throw new FormattingException(ResourceBundleHelper.getString(bundle, "Msg0004"));
            }
          }

          // With no max size set, strings are capped by MAX_STRING_LENGTH instead; both limits are
          // checked against the text after the mask's literals are removed.
          if (!parseLight && wrapper.getMaxSize() <= 0) {
            if (txt != null && txt.length() > MAX_STRING_LENGTH) {
              throw new FormattingException(ResourceBundleHelper.getString(bundle, "Msg0030") + MAX_STRING_LENGTH);
            }
          }
          if (!parseLight && wrapper.getMaxSize() > 0) {
            if (txt != null && txt.length() > wrapper.getMaxSize()) {
              throw new FormattingException(ResourceBundleHelper.getString(bundle, "Msg0029") + wrapper.getMaxSize());
            }
          }
          return txt;

        case DbFieldType.STATEMACHINE_TYPE_ID:
          return txt;

        case DbFieldType.URL_TYPE_ID:
          if (txt == null) {
            return null;
          }
          // The text is not trimmed, so a leading space makes every prefix fail.
          StringTokenizer st = new StringTokenizer(URL_PREFIXES, ";");
          boolean ok = false;
          while (st.hasMoreTokens()) {
            if (txt.startsWith(st.nextToken())) {
              ok = true;
              break;
            }
          }
          if (!ok) {
              throw new FormattingException(ResourceBundleHelper.getString(bundle, "Msg0087"));
          }
          return txt;

        case DbFieldType.PASSWORD_TYPE_ID:
          return txt;

        default:
          // Any type id without a case here is rejected rather than passed through.
          throw new FormattingException(ResourceBundleHelper.getString(bundle, "Msg0031"));
      }
    }
    catch (java.text.ParseException e) {
      // Number, date and mask parse errors all map to this one message, so the offset and
      // digit-count detail of the ParseException is dropped.
      throw new FormattingException(ResourceBundleHelper.getString(bundle, "Msg0032"));
    }
  }

  /**
   * For every type the bounds are those of long, compared as doubles, where Long.MAX_VALUE becomes
   * about 9.22e18; e.g. 1e19 exceeds it and throws.
   */
  protected void checkPlaantToleratedNumberRange(Number n, DbFieldPropertiesWrapper wrapper) throws FormattingException {
    // rejects numbers outside the range of a Java long
    String tolMin = null;
    String tolMax = null;
    boolean wasError = false;

    if (wrapper.getType().equals(DbFieldType.INTEGER_TYPE)) {
      tolMin = String.valueOf(Long.MIN_VALUE);
      tolMax = String.valueOf(Long.MAX_VALUE);
    }
    else {
      tolMin = String.valueOf(Long.MIN_VALUE);
      tolMax = String.valueOf(Long.MAX_VALUE);
    }

    if (n.doubleValue() > Double.valueOf(tolMax)) {
      wasError = true;
    }
    if (n.doubleValue() < Double.valueOf(tolMin)) {
      wasError = true;
    }

    if (wasError) {
      throw new FormattingException("Number is not in the Plaant interval for numbers "
          + tolMin + "..." + tolMax);
    }

  }


  /**
   * @return true if <code>n</code> is in the range [wrapper.getLow(), wrapper.getHigh()]
   *         or range checking is disabled; otherwise false
   */
  protected boolean isNumberInRange(Number n, DbFieldPropertiesWrapper wrapper) throws FormattingException {
    // A null wrapper places no limits. With range checking off, the long-range check still runs
    // and throws instead of returning false. A blank low or high falls back to the long extremes.
    // Both bounds are inclusive, e.g. low "0" and high "100" accept 100 but reject 100.5.
    if (wrapper == null) return true;
    if (!wrapper.isRangeCheckEnabled()) {
      checkPlaantToleratedNumberRange(n, wrapper);
      return true;
    }

    String sLow = wrapper.getLow();
    if (sLow == null || sLow.length() == 0) {
      if (wrapper.getType().equals(DbFieldType.INTEGER_TYPE)) {
        sLow = String.valueOf(Long.MIN_VALUE);
      }
      else {
        sLow = String.valueOf(Long.MIN_VALUE);
      }
    }
    String sHigh = wrapper.getHigh();
    if (sHigh == null || sHigh.length() == 0) {
      if (wrapper.getType().equals(DbFieldType.INTEGER_TYPE)) {
        sHigh = String.valueOf(Long.MAX_VALUE);
      }
      else {
        sHigh = String.valueOf(Long.MAX_VALUE);
      }
    }
    double low = Double.valueOf(sLow);
    double hi = Double.valueOf(sHigh);


    double val;

    val = n.doubleValue();

    if (val < low) {
      return false;
    }

    if (val > hi) {
      return false;
    }


    return true;
  }


}
