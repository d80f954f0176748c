/*
 * Turns a filter expression into a Filter that holds a flat list of FilterRule objects over the
 * fields of a DbObject. The constructor reads the first token, and the recursive-descent methods
 * share that one-token lookahead in the token field, advancing it with consume or match. Each
 * simple condition becomes one rule. The rule carries the logical operator that links it to the
 * previous rule, plus counts of the brackets opened before it and closed after it; '!' rewrites
 * the rules it covers. After all input is read, parse converts each rule's value to the type of
 * its column's field.
 */
package com.ixnovia.plaant.businessFunctions.factories.filter;

import com.ixnovia.plaant.dbdef.DbField;
import com.ixnovia.plaant.dbdef.DbFieldType;
import com.ixnovia.plaant.dbdef.DbObject;
import com.ixnovia.plaant.metadata.Column;
import com.ixnovia.plaant.metadata.Filter;
import com.ixnovia.plaant.metadata.FilterRule;
import com.ixnovia.util.lexer.LexerException;
import com.ixnovia.util.lexer.Token;
import com.ixnovia.util.lexer.TokenType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Logger;

public class FilterParser {
	
	/**
	 * Current lookahead token; each grammar method inspects it and consumes it only when the token
	 * belongs to that method.
	 */
	private Token token;
	private FilterLexer lexer;
	private DbObject dbObject;
	
	public FilterParser(String input, DbObject object) throws LexerException {
		if(input == null) {
			throw new NullPointerException("input string cannot be null");
		}
		
		if(object == null) {
			throw new NullPointerException("dbobject cannot be null");
		}
		
		lexer = new FilterLexer(input);
		// Filling the lookahead here lets parse start at once, so lexing errors at the start of
		// the input come from the constructor.
		token = lexer.readToken();
		dbObject = object;
	}
	
	public Filter parse() throws LexerException, ParserFilterException {
		Filter filter = new Filter();
		
		// The first rule gets AND_OP as its logical operator and 0 brackets before it.
		exp(filter, null, Filter.AND_OP, 0);
		
		// Requiring EOI rejects trailing input: "a = 1 )" fails here instead of the ')' being
		// ignored.
		match(TokenType.EOI);
		
		// convert rule values to the type of their db field
		int rulecount = filter.getRulesCount();
		for(int i = 0; i < rulecount; i++) {
			FilterRule filterRule = filter.getRule(i);
			// A rule whose two sides are both literals, such as "1 = 2", has no column and is
			// rejected; 'is empty' rules need their field as well.
			if(filterRule.getColumn() == null) {
				throw new ParserFilterException("expecting ident on one side of the condition");
			}
			DbField dbField = filterRule.getColumn().getDbField();
			Object val = filterRule.getValue();
			byte dbfieldTypeId = dbField.getType().getId();
			
			// Only the listed field types are converted. For any other type the value stays as
			// lexed: a BigDecimal for numbers or a String for quoted text. A null value, as for
			// 'is empty', matches no instanceof test and stays null.
			switch(dbfieldTypeId) {
				case DbFieldType.BOOLEAN_TYPE_ID: // boolean
					if(val instanceof Number) {
						Number cislo = (Number) val;
						// intValue truncates, so 0.5 counts as 0 and becomes false, while 2
						// becomes true.
						int cislo2 = cislo.intValue();
						if(cislo2 == 0) {
							filterRule.setValue(new Boolean(false));
						}
						else {
							filterRule.setValue(new Boolean(true));
						}
					}
					
					else if(val instanceof String) {
						String str = ((String)val).trim().toLowerCase();
						// After trimming and lowercasing, only "yes" and "true" give true; any
						// other text, including "1", gives false.
						if(!str.equals("yes") && !str.equals("true")) {
							filterRule.setValue(new Boolean(false));
						}
						else {
							filterRule.setValue(new Boolean(true));
						}
					}
					
					break;
				
				case DbFieldType.DATE_TYPE_ID: // date
					if(val instanceof String) {
						String str = ((String)val).trim().toLowerCase();
						Date date = null;
						// Uses a two-digit year pattern. Text that fails to parse only logs a
						// warning, and the rule keeps the string.
						SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd");
			            
			            try {
			                date = sdf.parse(str);
			                filterRule.setValue(date);
			            }
			            catch(ParseException e) {
			                Logger.getLogger(FilterParser.class.getName()).warning( "cannot parse string '" + str + "'");
			            }
					}
					else if(val instanceof Number) {
						Number cislo = (Number)val;
						// A number is taken as milliseconds since the epoch; longValue drops any
						// fraction.
						long cisloTimestamp = cislo.longValue();
						Date datum = new Date(cisloTimestamp);
						filterRule.setValue(datum);
					}
					
					
					break;
					
				case DbFieldType.DOUBLE_TYPE_ID: // decimal
					if(val instanceof Number) {
						Number cislo = (Number) val;
						double cisloDouble = cislo.doubleValue();
						filterRule.setValue(new Double(cisloDouble));
					}
					
					else if(val instanceof String) {
						String str = ((String)val).trim().toLowerCase();
						// Non-numeric text throws NumberFormatException, which is unchecked and so
						// leaves parse outside its declared exceptions.
						double cislodouble = Double.parseDouble(str);
						filterRule.setValue(cislodouble);
					}
					
					break;
					
				case DbFieldType.INTEGER_TYPE_ID: // integer
					if(val instanceof Number) {
						Number cislo = (Number) val;
						// intValue truncates toward zero, so 12.7 becomes 12; a quoted '12.7' in
						// the branch below would instead throw NumberFormatException from
						// parseInt.
						int cisloInt = cislo.intValue();
						filterRule.setValue(new Integer(cisloInt));
					}
					else if(val instanceof String) {
						String str = ((String)val).trim().toLowerCase();
						int cisloInt = Integer.parseInt(str);
						filterRule.setValue(cisloInt);
					}
					break;
					
				case DbFieldType.TIME_TYPE_ID: // time
					if(val instanceof String) {
						String str = ((String)val).trim().toLowerCase();
						
						Date date = null;
						// "HH" is the 0-23 hour of day.
						SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
			            
			            try {
			                // '08:30:00' parses into a Date with that time of day and no date part
			                // of its own; on failure only a warning is logged and the string
			                // stays.
			                date = sdf.parse(str);
			                filterRule.setValue(date);
			            }
			            catch(ParseException e) {
			                Logger.getLogger(FilterParser.class.getName()).warning( "cannot parse string '" + str + "'");
			            }
					}
					else if(val instanceof Number) {
						Number cislo = (Number)val;
						long cisloTimestamp = cislo.longValue();
						Date datum = new Date(cisloTimestamp);
						filterRule.setValue(datum);
					}
					break;
				
				default:break;
			}
		
		}
		
		
		return filter;
	}
	
	/*
	 exp -> term zb_exp
	 */ 
	private FilterRule exp(Filter filter, FilterRule prevRule, byte prevOperator, int prevLeftBrackets) throws ParserFilterException, LexerException {
		// exp handles '&&' and term handles '||', so '||' binds tighter: "a=1 && b=2 || c=3"
		// groups as a=1 && (b=2 || c=3).
		prevRule = term(filter, prevRule, prevOperator, prevLeftBrackets);
		prevRule = zb_exp(filter, prevRule, prevRule.getLogicalOp());
		
		return prevRule;
	}
	
	/*
	 zb_exp -> '&&' term zb_exp | .
	 */
	private FilterRule zb_exp(Filter filter, FilterRule prevRule, byte prevOperator) throws ParserFilterException, LexerException {		
		if(token.getType().equals(FilterTokenSupport.AND)) {
			consume();
			// Terms after '&&' pass 0 brackets, so only the first rule of a group carries the
			// count of brackets opened before it.
			prevRule = term(filter, prevRule, Filter.AND_OP, 0);
			prevRule = zb_exp(filter, prevRule, prevRule.getLogicalOp());
		}
		
		return prevRule;
		
	}
	
	/*
	 term -> factor zb_term
	 */
	private FilterRule term(Filter filter, FilterRule prevRule, byte prevLeftOperator, int prevLeftBrackets) throws ParserFilterException, LexerException {		
		prevRule = factor(filter, prevRule, prevLeftOperator, prevLeftBrackets);
		prevRule = zb_term(filter, prevRule, prevRule.getLogicalOp());
		return prevRule;
	}
	
	/*
	 zb_term -> '||' factor zb_term | .
	 */
	private FilterRule zb_term(Filter filter, FilterRule prevRule, byte prevLeftOperator) throws ParserFilterException, LexerException {		
		if(token.getType().equals(FilterTokenSupport.OR)) {
			consume();
			// The rule after '||' is tied to the previous rule with OR_OP.
			prevRule = factor(filter, prevRule, Filter.OR_OP, 0);
			prevRule = zb_term(filter, prevRule, prevRule.getLogicalOp());
		}
		
		return prevRule;
	}
	
	/*
	 factor -> '!' exp | '(' exp ')' | simpleCondition
	 */ 
	private FilterRule factor(Filter filter, FilterRule prevRule, byte prevLeftOperator, int prevLeftBrackets) throws ParserFilterException, LexerException {
		if(token.getType().equals(FilterTokenSupport.NOT)) {
			consume();
			// Index of the first rule the negation covers; the loop below rewrites only rules
			// added from here on.
			int firstNegated = filter.getRulesCount();
			// '!' takes a whole exp, not one condition, so "!a=1 && b=2" ends up as a!=1 || b!=2.
			prevRule = exp(filter, prevRule, prevLeftOperator, prevLeftBrackets);
			// The negation is kept by turning each rule it covers into its opposite criterion and,
			// between those rules, '&&' into '||' and back (De Morgan).
			for(int i = firstNegated; i < filter.getRulesCount(); i++) {
				FilterRule negated = filter.getRule(i);
				negated.setCriterium(oppositeCriterium(negated.getCriterium()));
				// The first covered rule keeps its link to the rules before the '!'; only the
				// links inside the negated part flip.
				if(i > firstNegated) {
					negated.setLogicalOp(negated.getLogicalOp() == Filter.AND_OP ? Filter.OR_OP : Filter.AND_OP);
				}
			}
		 }
		 else if(token.getType().equals(FilterTokenSupport.LEFT_BRACKET)) {
		 	consume();
		 	// The first rule inside gets one more opening bracket, and after the inner exp the
		 	// last rule inside gets one more closing bracket. For "((a=1))" the single rule ends
		 	// with 2 on each side.
		 	prevRule = exp(filter, prevRule, prevLeftOperator, prevLeftBrackets + 1);
		 	int rparent = prevRule.getRightParenthesis();
			prevRule.setRightParenthesis(rparent + 1);
		 	
		 	match(FilterTokenSupport.RIGHT_BRACKET);
		 }else {
			// simple exp
			return simpleCondition(filter, prevLeftOperator, prevLeftBrackets); 
		}
		
		return prevRule;
	 }
	 
	 /**
	  * Builds one rule from an operand, an operator and, for binary operators, a second operand;
	  * either side may be a field or a literal. The rule is appended only when complete, so a
	  * syntax error inside it adds nothing.
	  */
	 private FilterRule simpleCondition(Filter filter, byte prevLeftOperator, int prevLeftBrackts) throws ParserFilterException, LexerException {
	 	FilterRule filterRule = new FilterRule();
	 	filterRule.setLogicalOp(prevLeftOperator);
	 	
	 	filterRule.setLeftParenthesis(prevLeftBrackts);
	 	
	 	// simple condition factor
		simpleConditionFactor(filterRule);
		
		// zb simple condition
	 	filterRule = zbSimpleCondition(filterRule);
	 	
	 	filter.addRule(filterRule);
	 	
	 	return filterRule;
	}
	 
	private FilterRule zbSimpleCondition(FilterRule filterRule) throws ParserFilterException, LexerException {
		// 'is empty' and 'is not empty' take no right operand; any other token must be a binary
		// operator.
		if(token.getType().equals(FilterTokenSupport.KEYWORD) && token.getValue().equals(FilterTokenSupport.EMPTY_KWD) ||
				token.getType().equals(FilterTokenSupport.KEYWORD) && token.getValue().equals(FilterTokenSupport.NOT_EMPTY_KWD)) {
			
			unaryOperator(filterRule);
			
		 }
		 else {
		 	// binary operator
		 	binaryOperator(filterRule);
		 	
		 	// simplecondfactor
		 	simpleConditionFactor(filterRule);		 		
		 }
		
		return filterRule;
	}
	
	private void unaryOperator(FilterRule filterRule) throws LexerException, ParserFilterException {
		if(token.getType().equals(FilterTokenSupport.KEYWORD) && token.getValue().equals(FilterTokenSupport.EMPTY_KWD)) {
		 	consume();
		 	filterRule.setCriterium(Filter.EMPTY_CRIT);
		 }
		 else if(token.getType().equals(FilterTokenSupport.KEYWORD) && token.getValue().equals(FilterTokenSupport.NOT_EMPTY_KWD)) {
		 	consume();
		 	filterRule.setCriterium(Filter.NOT_EMPTY_CRIT);
		 }
		 else {
		 	throw new ParserFilterException("ocekavam keyword '" + FilterTokenSupport.EMPTY_KWD + "' nebo keyword '" + FilterTokenSupport.NOT_EMPTY_KWD + "'");
		 }
	}
	
	private void binaryOperator(FilterRule filterRule) throws LexerException, ParserFilterException {
		 if(token.getType().equals(FilterTokenSupport.LESS)) {
		 	consume();
		 	filterRule.setCriterium(Filter.LESS_CRIT);
		 }
		 else if(token.getType().equals(FilterTokenSupport.LESS_EQUALS)) {
		 	consume();
		 	filterRule.setCriterium(Filter.LESS_OR_EQ_CRIT);
		 }
		 else if(token.getType().equals(FilterTokenSupport.MORE)) {
		 	consume();
		 	filterRule.setCriterium(Filter.GREATER_CRIT);
		 }
		 else if(token.getType().equals(FilterTokenSupport.MORE_EQUALS)) {
		 	consume();
		 	filterRule.setCriterium(Filter.GREATER_OR_EQ_CRIT);
		 }
		 else if(token.getType().equals(FilterTokenSupport.EQUAL)) {
		 	consume();
		 	filterRule.setCriterium(Filter.EQUAL_CRIT);
		 }
		 else if(token.getType().equals(FilterTokenSupport.NOT_EQUAL)) {
		 	consume();
		 	filterRule.setCriterium(Filter.NOT_EQUAL_CRIT);
		 }
		 else if(token.getType().equals(FilterTokenSupport.KEYWORD)) {
			 // The keyword text is lowercased before it is compared with the lowercase constants.
			 String val = (String)token.getValue();
			 if(val.toLowerCase().equals(FilterTokenSupport.STARTS_KWD)) {
			 	consume();
			 	filterRule.setCriterium(Filter.BEGIN_CRIT);
			 }
			 else if(val.toLowerCase().equals(FilterTokenSupport.ENDS_KWD)) {
			 	consume();
			 	filterRule.setCriterium(Filter.END_CRIT);
			 }
			 else if(val.toLowerCase().equals(FilterTokenSupport.CONTAINS_KWD)) {
			 	consume();
			 	filterRule.setCriterium(Filter.CONTAIN_CRIT);
			 }
			 else {
			 	throw new ParserFilterException("expecting keywords 'starts' or '" + FilterTokenSupport.ENDS_KWD + "' but got '" + val);
			 }
			 
		 }
		 else {
		 	throw new ParserFilterException("expecting comparison operator but got '" + token + "'");
		 }
	}
	
	/**
	 * NUMBER values arrive as BigDecimal and STRING values as String; parse converts them later,
	 * once the column is known. An identifier must name a member of dbObject, so an unknown field
	 * fails during parsing.
	 */
	private void simpleConditionFactor(FilterRule rule) throws ParserFilterException, LexerException {
	 	if(token.getType().equals(FilterTokenSupport.NUMBER)) {
	 		rule.setValue(token.getValue());
	 		consume();
	 	}
	 	else if(token.getType().equals(FilterTokenSupport.STRING)) {
	 		rule.setValue(token.getValue());
	 		consume();
	 	}
	 	else if(token.getType().equals(FilterTokenSupport.IDENTIFIER)) {
	 		DbField dbField = dbObject.getMember(token.getValue().toString());
	 		if(dbField == null) {
	 			throw new ParserFilterException("cannot find dbfield '" + token.getValue() + "'");
	 		}
	 		Column column = new Column();
	 		column.setColumnName((String)token.getValue());
	 		column.setDbField(dbField);
	 		rule.setColumn(column);
	 		consume();
	 	}
	 	else {
	 		throw new ParserFilterException("expecting number | string | ident but got '" + token + "'");
	 	}
	}
	
	/**
	 * Criteria come in pairs of a criterion and its negation, e.g. EQUAL_CRIT and NOT_EQUAL_CRIT;
	 * GREATER_CRIT is the opposite of LESS_OR_EQ_CRIT and GREATER_OR_EQ_CRIT of LESS_CRIT.
	 */
	private byte oppositeCriterium(byte criterium) {
		// Criteria from GREATER_CRIT to LESS_OR_EQ_CRIT are mirrored: the sum of the two bounds
		// minus the criterion maps the lowest to the highest and the second to the second-highest.
		// Every other criterion is paired by parity, with an odd value going to the next one and
		// an even value to the previous one.
		if(criterium >= Filter.GREATER_CRIT && criterium <= Filter.LESS_OR_EQ_CRIT) {
			return (byte)(Filter.GREATER_CRIT + Filter.LESS_OR_EQ_CRIT - criterium);
		}
		return (byte)(criterium % 2 == 1 ? criterium + 1 : criterium - 1);
	}
	
	/**
	 * Advances the lookahead without checking its type; callers test the type first.
	 */
	private void consume() throws LexerException {
		token = lexer.readToken();
	}
	
	/**
	 * Compares the token type by identity and then advances; used where one specific token must
	 * follow.
	 */
	private void match(TokenType tokenType) throws ParserFilterException, LexerException {
		if(token.getType() != tokenType)
			throw new ParserFilterException("expecting '" + tokenType + "' but got '" + token.getType() + "'");
		token = lexer.readToken();
	}
	
}
