package com.ixnovia.plaant.util.apps;

import com.ixnovia.plaant.FieldConnector;
import com.ixnovia.plaant.RecordConnector;
import com.ixnovia.plaant.businessFunctions.ValidationException;
import com.ixnovia.plaant.sync.Field;
import com.ixnovia.plaant.sync.Record;
import com.ixnovia.util.Log;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**  Contains methods for data validation of String type objects. */
public class Validation {

	// Validation types
	
	public static final int TELEPHONE = 1;
    public static final int PSC = 2;
    public static final int EMAIL = 3;
    public static final int ICO = 4;
    public static final int RC = 5;
    public static final int UZEMI = 6;
    public static final int DATE = 7;
	
	/** Creates data sequence between given fields. Every following field without a value gets the value of the
	* first field increased by its position in the collection.
	* @param rc parent RecordConnector
	* @param col collection of names of fields/records through which the sequence will be created
	* @param puvodniRok name of first field/record
	* @return parent RecordConnector
	*/
	public static RecordConnector posloupnostLet(RecordConnector rc, Collection col, String puvodniRok) {
		Iterator iter = col.iterator();
		// The start field must hold a value that parses as a number. Every listed field moves the
		// counter by one, even one already filled, so a field's value depends only on its
		// position. With a start of 2000 and fields [a, b, c] where b is filled, a gets 2001 and c
		// gets 2003.
		java.math.BigDecimal akt_rok = new BigDecimal(rc.getFieldConnector(puvodniRok).getValue().toString());
		java.math.BigDecimal stary_rok = null;
		String field = "";
		while (iter.hasNext()) {
			field = (String) iter.next();
			akt_rok = akt_rok.add(BigDecimal.valueOf(1));
			if (rc.getFieldConnector(field).getValue() == null) {
				// The value is stored as a String here, while soucet and rozdil store a
				// BigDecimal.
				rc.getFieldConnector(field).setValue(String.valueOf(akt_rok));
			}
		}
		return rc;
	}

	/** Sums up data between given fields. Method add one after another field record values defined in collection.
	* @param rc - parent RecordConnector
	* @param col - collection of string names of fields/records through which the sum will be created
	* @param soucetField - name of summary field
	* @return parent RecordConnector
	*/
	public static RecordConnector soucet(RecordConnector rc, Collection col, String soucetField) {
		// An empty collection, or one whose fields are all empty, writes 0. Each filled value must
		// parse as a number.
		BigDecimal soucetx = new BigDecimal("0");
		Iterator iter = col.iterator();
		String field = null;
		while (iter.hasNext()) {
			field = (String) iter.next();
			if (rc.getFieldConnector(field).getValue() != null) {
				soucetx = soucetx.add(new BigDecimal(rc.getFieldConnector(field).getValue().toString()));
			}
		}
		rc.getFieldConnector(soucetField).setValue(soucetx);
		return rc;
	}


	
	/**	Finds difference between given fields: the value of the first field in the collection minus the values
	* of all following fields. Fields without a value are skipped.
	* @param rc parent RecordConnector
	* @param col collection of names of fields/records. The collection must contain at least one field.
	* @param soucetField summary field name
	* @return parent RecordConnector
	*/
	public static RecordConnector rozdil(RecordConnector rc, Collection col, String soucetField) {
		BigDecimal rozdilx = new BigDecimal("0");
		Iterator iter = col.iterator();
		String field = null;
		// The collection must not be empty, or next() throws NoSuchElementException. An empty
		// first field counts as 0, so [10, 3, empty, 2] gives 5.
		field = (String) iter.next();
		if (rc.getFieldConnector(field).getValue() != null) {
			rozdilx = rozdilx.add(new BigDecimal(rc.getFieldConnector(field).getValue().toString()));
		}
		while (iter.hasNext()) {
			field = (String) iter.next();
			if (rc.getFieldConnector(field).getValue() != null) {
				rozdilx = rozdilx.add(new BigDecimal(rc.getFieldConnector(field).getValue().toString()).negate());
			}
		}
		rc.getFieldConnector(soucetField).setValue(rozdilx);
		return rc;
	}


	/** Copies a field value. If the destination field is without value (or blank) and the base one is not,
	* then copies base field content to the destination field.
	* @param from base field
	* @param to destination field
	*/
	public static void setFieldFromFieldConnector(FieldConnector from, FieldConnector to) {
		// The destination value must be a String, or the cast fails. A whitespace-only value
		// counts as empty.
		if ( (to.getValue() == null || ( (String) to.getValue()).trim().length() == 0) &&
				(from.getValue() != null)) {
			to.setValue(from.getValue());
		}
	}


	/**
	 * Accepts exactly one '@' that is not the first character, plus at least one '.' anywhere.
	 * Both "a@b." and "a.b@c" pass.
	 */
	private static boolean validateEmail(String input) {
		if (input.indexOf("@") != input.lastIndexOf("@")) {
			return false;
		}
		if (input.indexOf("@") < 1) {
			return false;
		}
		if (input.indexOf(".") == -1) {
			return false;
		}
		return true;
	}


	public static double getDoubleFromNumberFC(FieldConnector fc){
		double d;
		// An empty field yields -1, so callers cannot tell it apart from a stored -1.
		BigDecimal bd = new BigDecimal("-1");

		if (fc.getValue() != null){
			bd = new BigDecimal(fc.getValue().toString());
		}

		d = bd.doubleValue();
		return d;
	}


	/** Return if input is correct rodne cislo
 	*   @param input
	*/

	private static boolean validateRc(String input) {
		boolean correct = true;
		boolean s_lomitkem = false;

		/* if lastIndexOf(/) and indexOf(/) are not equal, then there are more than 1 slash*/
		if (input.indexOf("/") != input.lastIndexOf("/")) {
			return false;
		}
		// The input must be at least 7 characters long, because this check runs before the length
		// test.
		if (input.substring(6, 7).equals("/")) {
			/* with the slash at the seventh position the length has to be 11, otherwise 10 */
			s_lomitkem = true;
		}
		if ( (input.length() != 11 && s_lomitkem) || (s_lomitkem == false && input.length() != 10)) {
			return false;
		}

		for (int i = 0; i < input.length(); i++) {
			if (!input.substring(i, i + 1).equals("0") &&
					!input.substring(i, i + 1).equals("/") &&
					!input.substring(i, i + 1).equals("1") &&
					!input.substring(i, i + 1).equals("2") &&
					!input.substring(i, i + 1).equals("3") &&
					!input.substring(i, i + 1).equals("4") &&
					!input.substring(i, i + 1).equals("5") &&
					!input.substring(i, i + 1).equals("6") &&
					!input.substring(i, i + 1).equals("7") &&
					!input.substring(i, i + 1).equals("8") &&
					!input.substring(i, i + 1).equals("9")) {
				correct = false;
			}
		}

		if (correct) { // checksum
			Pattern patern = java.util.regex.Pattern.compile("/");
			Matcher match = patern.matcher(input);
			// With the slash removed there are at most 10 digits, which fits in a long. The whole
			// number must be divisible by 11, e.g. "0000000011".
			long remainder = Long.parseLong(match.replaceAll("")) % 11;
			if (remainder != 0) {
				correct = false;
			}
		}

		return correct;
	}

	/**
	 * Every character must be a digit, or BigDecimal throws NumberFormatException. With ico set,
	 * the input needs at least 8 characters.
	 */
	private static boolean validateModulo(String input, int modulo, boolean ico)  {
		java.math.BigDecimal cislo = new BigDecimal("0");

		// sum of digits multiplied by their position counted from the end
		for (int i = 0; i < input.length(); i++) {
			// Weights count down from the length, so the last digit has weight 1. For "121" the
			// sum is 1*3 + 2*2 + 1*1 = 8.
			cislo = cislo.add( (new BigDecimal(input.substring(i, i + 1))).multiply(new BigDecimal(input.length() - i)));
		}

		// for ICO a zero at the eighth position adds ten to the sum
		if (ico == true) {
			if (input.substring(7, 8).equals("0")) {
				cislo = cislo.add(new BigDecimal("10"));
			}
		}

		int cislo_int = cislo.intValue();
		if ( (cislo_int % modulo) == 0) {
			return true;
		}
		else {
			return false;
		}
	}

	private static boolean validateIco(String input) {
		boolean correct = true;

		if (input.length() != 8) {
			return false;
		}

		// 88888888 and 99999999 are accepted without the digit and checksum tests.
		if ("000000".equals(input) == true || "88888888".equals(input) == true || "99999999".equals(input) == true) {
			return true;
		}

		for (int i = 0; i < input.length(); i++) {
			if (!input.substring(i, i + 1).equals("0") &&
					!input.substring(i, i + 1).equals("1") &&
					!input.substring(i, i + 1).equals("2") &&
					!input.substring(i, i + 1).equals("3") &&
					!input.substring(i, i + 1).equals("4") &&
					!input.substring(i, i + 1).equals("5") &&
					!input.substring(i, i + 1).equals("6") &&
					!input.substring(i, i + 1).equals("7") &&
					!input.substring(i, i + 1).equals("8") &&
					!input.substring(i, i + 1).equals("9")) {
				correct = false;
			}
		}

		if (correct == true) {
			correct = validateModulo(input, 11, true);
		}

		return correct;
	}

	private static boolean validateTelephone(String input) {
		boolean correct = true;
		// At most one '+' is allowed, in any position. Only digits and spaces may appear besides
		// it, and an empty string passes.
		if (input.indexOf("+") != input.lastIndexOf("+")) {
			return false;
		}
		for (int i = 0; i < input.length(); i++) {
			if (!input.substring(i, i + 1).equals("0") &&
					!input.substring(i, i + 1).equals("1") &&
					!input.substring(i, i + 1).equals("2") &&
					!input.substring(i, i + 1).equals("3") &&
					!input.substring(i, i + 1).equals("4") &&
					!input.substring(i, i + 1).equals("5") &&
					!input.substring(i, i + 1).equals("6") &&
					!input.substring(i, i + 1).equals("7") &&
					!input.substring(i, i + 1).equals("8") &&
					!input.substring(i, i + 1).equals("9") &&
					!input.substring(i, i + 1).equals(" ") &&
					!input.substring(i, i + 1).equals("+")) {
				correct = false;
			}
		}
		return correct;
	}

	private static boolean validateDate(String input) {
		final int MIN_YEAR = 1950;
		final int MAX_YEAR = 2050;

		boolean correct = true;
		// This uses the lenient Date(String) parser, which throws IllegalArgumentException on
		// unparseable text instead of returning false. getYear counts from 1900, and both year
		// limits are inclusive.
		Date datum = new Date(input);
		if (datum.getYear() + 1900 < MIN_YEAR || datum.getYear() + 1900 > MAX_YEAR) {
			correct = false;
		}
		return correct;
	}

	private static boolean validatePsc(String input) {
		boolean correct = true;

		if (input.length() > 6 || input.length() < 5) {
			return false;
		}

		// Allowed forms are five characters, or six with a space. Spaces are not tied to a
		// position or count, so "12 34" also passes the later loop.
		if ( (input.indexOf(" ") == -1) && (input.length() == 6)) {
			return false;
		}

		for (int i = 0; i < input.length(); i++) {
			if (!input.substring(i, i + 1).equals("0") &&
					!input.substring(i, i + 1).equals("1") &&
					!input.substring(i, i + 1).equals("2") &&
					!input.substring(i, i + 1).equals("3") &&
					!input.substring(i, i + 1).equals("4") &&
					!input.substring(i, i + 1).equals("5") &&
					!input.substring(i, i + 1).equals("6") &&
					!input.substring(i, i + 1).equals("7") &&
					!input.substring(i, i + 1).equals("8") &&
					!input.substring(i, i + 1).equals("9") &&
					!input.substring(i, i + 1).equals(" ")) {
				correct = false;
			}
		}

		return correct;
	}
	
	
	
	/** Validates FieldConnector information.
	* @param input base FieldConnector
	* @param type data type
	* @param throwException information if exception can be thrown
	* @throws ValidationException if <code>throwException</code> is true and FieldConnector value is not right according to
	* its type and Plaant validation rules returns <code>ValidationException</code>
	*/
	public static boolean validate(FieldConnector input, int type, boolean throwException) throws
		ValidationException {
		if (input.getValue() != null) {
			// A value that is not a String fails the cast. An empty field is always valid.
			return validate( (String) input.getValue(), type, throwException);
		}
		else {
			return true;
		}

	}

	/** Validates String information.
	* @param input base String information
	* @param type data type
	* @param throwException information if exception can be thrown
	* @throws ValidationException if <code>throwException</code> is true and String information is not right according to
	* type and Plaant validation rules returns <code>ValidationException</code>
	*/
	public static boolean validate(String input, int type, boolean throwException) throws
			ValidationException {

		if (input == null) {
			return true;
		}


		boolean valid;
		// An unknown type matches no case and falls through to return true.
		switch (type) {

			case TELEPHONE:
				valid = validateTelephone(input);
				if (valid == true) {
					return true;
				}
				if (throwException == true) {
					throw new ValidationException("Neplatn\ufffd form\ufffdt telefonu !", new ArrayList());
				}
				return false;

			case PSC:
				valid = validatePsc(input);
				if (valid == true) {
					return true;
				}
				if (throwException == true) {
					throw new ValidationException("Neplatn\ufffd form\ufffdt PS\ufffd !", new ArrayList());
				}
				return false;

			case EMAIL:
				valid = validateEmail(input);
				if (valid == true) {
					return true;
				}
				if (throwException == true) {
					throw new ValidationException("Neplatn\ufffd form\ufffdt emailu !", new ArrayList());
				}
				return false;

			case ICO:
				valid = validateIco(input);
				if (valid == true) {
					return true;
				}
				if (throwException == true) {
					throw new ValidationException("Neplatn\ufffd form\ufffdt I\ufffdO !", new ArrayList());
				}
				return false;

			case RC:
				valid = validateRc(input);
				if (valid == true) {
					return true;
				}
				if (throwException == true) {
					throw new ValidationException("Neplatn\ufffd form\ufffdt Rodn\ufffdho \ufffd\ufffdsla !", new ArrayList());
				}
				return false;

			case UZEMI:
				// Unlike the other types there is no length or digit pre-check, so a non-digit
				// throws NumberFormatException rather than returning false or a
				// ValidationException.
				valid = validateModulo(input, 11, false);
				if (valid == true) {
					return true;
				}
				if (throwException == true) {
					throw new ValidationException("Neplatn\ufffd form\ufffdt \ufffdzem\ufffd !", new ArrayList());
				}
				return false;

			case DATE:
				valid = validateDate(input);
				if (valid == true) {
					return true;
				}
				if (throwException == true) {
					throw new ValidationException("Datum nen\ufffd v po\ufffdadovan\ufffdm intervalu !", new ArrayList());
				}

				return false;
		}
		return true;
	}
	
	
	
	
	/**
	* Getting valid deletions and creations from record
	* @param rc
	* @param necessaryFields
	* @param excludeFields
	* @return false if a necessary field is empty while another, not excluded simple field has a value
	*/

	public static boolean getValidChanges(Record rc, Collection necessaryFields, Collection excludeFields){
		boolean ok = true;
		boolean isNecessaryFilled = true;
		Field[] fieldArray = rc.getFields();
		Field field = null;
		String fieldName;
		Iterator iter;
		if (necessaryFields != null) {
			iter = necessaryFields.iterator();
			while (iter.hasNext()) {
				fieldName = (String) iter.next();
				field = null;
				for (int i = 0; i < fieldArray.length; i++) {
					if (fieldArray[i].getLocalName().equals(fieldName)) {
						field = fieldArray[i];
					    break;
					}
				}
				// Type 0 is read as a simple field and type 1 as a referenced field. Other types
				// are never counted as unfilled.
				if (field != null && field.getType()==Field.SIMPLE && rc.getSimpleField(fieldName).getValue() == null) {
					Log.deb("Failed neccessary test at:" + fieldName);
					isNecessaryFilled = false;
				}
				if (field != null && field.getType()==Field.REFERENCE && rc.getReferencedField(fieldName).getKey() == null) {
					Log.deb("Failed neccessary test at:" + fieldName);
					isNecessaryFilled = false;
				}
			}

		}

		if (excludeFields != null) {
			if (necessaryFields != null) {
				// This adds the necessary fields into the caller's own collection.
				excludeFields.addAll(necessaryFields);
			}
		}
		else {
			// excludeFields is used only when a necessary field is empty, and then necessaryFields
			// is non-null, so the contains() call below never sees null.
			excludeFields = necessaryFields;
		}
		if (!isNecessaryFilled){ // any other filled simple field makes the changes invalid
			fieldArray = rc.getFields();
			for (int i = 0; i < fieldArray.length; i++) {
				if (!excludeFields.contains(fieldArray[i].getLocalName())){
					  // Only simple fields make the changes invalid. Filled referenced fields are
					  // ignored.
					  if (fieldArray[i].getType()==Field.SIMPLE && rc.getSimpleField(fieldArray[i].getLocalName()).getValue()!=null)
				      ok = false;
				}
			}
		}
		return ok;
	}	
	
	
}
