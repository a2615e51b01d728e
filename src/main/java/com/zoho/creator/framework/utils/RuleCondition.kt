/*
 * Splits the condition into Text, Word and Symbol tokens, then reads them with a recursive-descent
 * Parser whose levels set precedence: || is weakest, then &&, then !, then a single comparison,
 * then a primary (a text, a bracketed condition, or a word). Every level returns an Operand, a
 * list of strings, so tests give "true" or "false" and truth turns any Operand back into a
 * Boolean. Field values are read from the form while the tokens are parsed, so the result follows
 * the record values at the time of the call. A reading error is raised as
 * IllegalArgumentException, and evaluate answers false for it.
 */
package com.zoho.creator.framework.utils

import com.zoho.creator.framework.model.components.form.ZCField
import com.zoho.creator.framework.model.components.form.ZCFieldType
import com.zoho.creator.framework.model.components.form.ZCForm
import com.zoho.creator.framework.model.components.report.ZCRecordValue

/**
 * Checks the condition of a form rule on the form's values. A condition compares fields with
 * values (==, !=, <, <=, >, >=), asks a field's value whether it contains, starts with or ends
 * with a text (Name.contains("a")), and joins such tests with &&, || and ! in brackets. A field
 * is named by its link name ("input." before it is allowed), a part of a name or address field
 * by "Field.part". A choice field's value is its chosen key (several keys for a multi-choice
 * field, which then equals each of them). Values that are numbers on both sides compare as
 * numbers. A condition that cannot be read holds for no record.
 */
internal object RuleCondition {

    fun evaluate(condition: String?, form: ZCForm): Boolean {
        if (condition.isNullOrBlank()) {
            return true
        }
        return try {
            val parser = Parser(tokenize(condition), form)
            val result = parser.parseOr()
            // Tokens left over after a full condition make it false rather than being ignored. For
            // example, "A == 1 )" ends with an unread ")".
            if (!parser.atEnd()) false else truth(result)
        } catch (e: IllegalArgumentException) {
            false
        }
    }

    private sealed class Token {
        data class Text(val value: String) : Token()
        data class Word(val value: String) : Token()
        data class Symbol(val value: String) : Token()
    }

    /**
     * Two-character symbols come before their one-character prefixes, so "<=" is not read as "<"
     * followed by "=". A lone "=" matches nothing and is rejected.
     */
    private val SYMBOLS = listOf("==", "!=", "<=", ">=", "&&", "||", "<", ">", "!", "(", ")", ",")

    private fun tokenize(text: String): List<Token> {
        val tokens = ArrayList<Token>()
        var i = 0
        while (i < text.length) {
            val c = text[i]
            when {
                c.isWhitespace() -> i++
                c == '"' || c == '\'' -> {
                    // There is no escaping: a text runs to the next quote of the same kind.
                    // indexOf gives -1 when none follows, which fails the require.
                    val end = text.indexOf(c, i + 1)
                    require(end > i) { "Unclosed text" }
                    tokens.add(Token.Text(text.substring(i + 1, end)))
                    i = end + 1
                }
                // A "-" starts a word only before a digit, at the start or after a symbol. So "x >
                // -3" gives Word x, Symbol >, Word -3. In "a-3" the "-" follows a word and is an
                // unknown symbol. The dot lets "input.Name.contains" and "1.5" be single words.
                c.isLetterOrDigit() || c == '_' || c == '.' || c == '-' && i + 1 < text.length && text[i + 1].isDigit() &&
                        (tokens.isEmpty() || tokens.last() is Token.Symbol) -> {
                    val start = i
                    i++
                    while (i < text.length && (text[i].isLetterOrDigit() || text[i] == '_' || text[i] == '.')) {
                        i++
                    }
                    tokens.add(Token.Word(text.substring(start, i)))
                }
                else -> {
                    val symbol = SYMBOLS.firstOrNull { text.startsWith(it, i) } ?: throw IllegalArgumentException("Unknown symbol $c")
                    tokens.add(Token.Symbol(symbol))
                    i += symbol.length
                }
            }
        }
        return tokens
    }

    /** A value in a condition: a field's values (one, or several for a multi-choice field) or a constant. */
    private class Operand(val values: List<String>)

    /**
     * Any value counts: a multi-choice value ["", "b"] is true, and "0" is true because only empty
     * and "false" are false.
     */
    private fun truth(operand: Operand): Boolean =
        operand.values.any { it.isNotEmpty() && !it.equals("false", ignoreCase = true) }

    private val METHODS = listOf("contains", "startsWith", "endsWith")

    private class Parser(private val tokens: List<Token>, private val form: ZCForm) {
        private var position = 0

        fun atEnd() = position == tokens.size

        private fun peekSymbol(symbol: String) = (tokens.getOrNull(position) as? Token.Symbol)?.value == symbol

        private fun expect(symbol: String) {
            require(peekSymbol(symbol)) { "Expected $symbol" }
            position++
        }

        fun parseOr(): Operand {
            var result = parseAnd()
            while (peekSymbol("||")) {
                position++
                val right = parseAnd()
                // The right side is always parsed, even when the left already decides, because its
                // tokens must be consumed. An unknown field on either side therefore makes the
                // whole condition false.
                result = bool(truth(result) || truth(right))
            }
            return result
        }

        private fun parseAnd(): Operand {
            var result = parseUnary()
            while (peekSymbol("&&")) {
                position++
                val right = parseUnary()
                result = bool(truth(result) && truth(right))
            }
            return result
        }

        private fun parseUnary(): Operand {
            if (peekSymbol("!")) {
                position++
                return bool(!truth(parseUnary()))
            }
            return parseComparison()
        }

        private fun parseComparison(): Operand {
            val left = parsePrimary()
            val operator = (tokens.getOrNull(position) as? Token.Symbol)?.value
            // Only one comparison is read per operand, so in "a < b < c" the second "<" stays
            // unread and atEnd fails.
            if (operator in listOf("==", "!=", "<", "<=", ">", ">=")) {
                position++
                val right = parsePrimary()
                return bool(compare(left, operator!!, right))
            }
            return left
        }

        private fun parsePrimary(): Operand {
            val token = tokens.getOrNull(position) ?: throw IllegalArgumentException("Condition ends early")
            position++
            return when (token) {
                is Token.Text -> Operand(listOf(token.value))
                is Token.Symbol -> {
                    require(token.value == "(") { "Unexpected ${token.value}" }
                    val inner = parseOr()
                    expect(")")
                    inner
                }
                is Token.Word -> word(token.value)
            }
        }

        private fun word(word: String): Operand {
            // A word counts as a method call only when it ends in ".contains", ".startsWith" or
            // ".endsWith" and "(" follows. The argument is the first value of the bracketed
            // expression. Name.contains("a") tests each value of Name.
            val method = METHODS.firstOrNull { word.endsWith(".$it") }
            if (method != null && peekSymbol("(")) {
                position++
                val argument = parseOr().values.firstOrNull() ?: ""
                expect(")")
                val target = fieldValues(word.removeSuffix(".$method"))
                return bool(target.any {
                    when (method) {
                        "contains" -> it.contains(argument)
                        "startsWith" -> it.startsWith(argument)
                        else -> it.endsWith(argument)
                    }
                })
            }
            return when {
                word.equals("true", ignoreCase = true) -> Operand(listOf("true"))
                word.equals("false", ignoreCase = true) -> Operand(listOf("false"))
                // null reads as the empty string, so "Field == null" holds when the field is
                // empty.
                word.equals("null", ignoreCase = true) -> Operand(listOf(""))
                // Numbers stay as text; same and order parse them when comparing.
                word.toDoubleOrNull() != null -> Operand(listOf(word))
                else -> Operand(fieldValues(word))
            }
        }

        // The whole name is tried as a field first, then split at its last dot into field and
        // part. For example, "input.Address.country" loses the "input." prefix, is not a field,
        // and so reads the part "country" of Address.
        private fun fieldValues(name: String): List<String> {
            val fieldName = name.removePrefix("input.")
            val field = form.getZCFieldByLinkName(fieldName)
            if (field != null) {
                // A field without a current record value gives one empty string.
                val recordValue = ZOHOCreatorFormUtil.getCurrentRecordValue(field) ?: return listOf("")
                return valuesOf(field, recordValue)
            }
            val dot = fieldName.lastIndexOf('.')
            require(dot > 0) { "Unknown field $fieldName" }
            val parent = form.getZCFieldByLinkName(fieldName.substring(0, dot)) ?: throw IllegalArgumentException("Unknown field $fieldName")
            val recordValue = ZOHOCreatorFormUtil.getCurrentRecordValue(parent) ?: return listOf("")
            return listOf(partOf(parent, recordValue, fieldName.substring(dot + 1)))
        }

        private fun valuesOf(field: ZCField, recordValue: ZCRecordValue): List<String> {
            val type = field.type
            return when {
                // A multi-choice field with nothing chosen gives [""], so it still equals "" and
                // is false for truth.
                ZCFieldType.isMultiChoiceField(type) -> recordValue.choiceValues.map { it.key ?: "" }.ifEmpty { listOf("") }
                ZCFieldType.isSingleChoiceField(type) -> {
                    val choice = recordValue.choiceValue
                    listOf(
                        when {
                            choice == null -> ""
                            // The allow-other choice reads as the text typed for it, not as its
                            // key.
                            choice.key == ZCRecordValue.allowOtherChoiceKey -> recordValue.otherChoiceValue ?: ""
                            else -> choice.key ?: ""
                        }
                    )
                }
                // Name and address fields compare as their whole display text; single parts are
                // reached through partOf.
                type == ZCFieldType.NAME || type == ZCFieldType.ADDRESS -> listOf(recordValue.displayValue ?: "")
                type == ZCFieldType.URL -> listOf(recordValue.urlValue ?: "")
                else -> listOf(recordValue.value ?: "")
            }
        }

        private fun partOf(field: ZCField, value: ZCRecordValue, part: String): String = when (part) {
            field.prefixLabelName -> value.prefixValue
            field.firstNameLabelName -> value.firstNameValue
            field.lastNameLabelName -> value.lastNameValue
            field.suffixLabelName -> value.suffixValue
            field.addressLine1LabelName -> value.addressLine1Value
            field.addressLine2LabelName -> value.addressLine2Value
            field.districtCityLabelName -> value.districtCityValue
            field.stateProvinceLabelName -> value.stateProvinceValue
            field.postalCodeLabelName -> value.postalCodeValue
            field.countryLabelName -> value.countryValue
            field.latitudeLabelName -> value.latitude
            field.longitudeLabelName -> value.longitude
            else -> throw IllegalArgumentException("Unknown part $part of ${field.fieldName}")
        }

        private fun compare(left: Operand, operator: String, right: Operand): Boolean {
            // Only the first value of the right side is used, so a multi-choice field on the right
            // compares as its first key.
            val rightValue = right.values.firstOrNull() ?: ""
            return when (operator) {
                "==" -> left.values.any { same(it, rightValue) }
                "!=" -> left.values.none { same(it, rightValue) }
                else -> left.values.any { order(it, rightValue, operator) }
            }
        }

        private fun same(a: String, b: String): Boolean {
            val x = a.toDoubleOrNull()
            val y = b.toDoubleOrNull()
            // Two numbers compare by value, so "1.0" equals "1". Otherwise the strings must match
            // exactly.
            return if (x != null && y != null) x == y else a == b
        }

        private fun order(a: String, b: String, operator: String): Boolean {
            val x = a.toDoubleOrNull()
            val y = b.toDoubleOrNull()
            // If either side is not a number, the comparison is by String.compareTo, character by
            // character. So "10" > "9" holds as numbers, but "10a" < "9a" holds as text.
            val sign = if (x != null && y != null) x.compareTo(y) else a.compareTo(b)
            return when (operator) {
                "<" -> sign < 0
                "<=" -> sign <= 0
                ">" -> sign > 0
                else -> sign >= 0
            }
        }

        private fun bool(value: Boolean) = Operand(listOf(value.toString()))
    }
}
