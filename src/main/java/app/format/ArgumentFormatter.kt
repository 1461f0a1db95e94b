package app.format

object ArgumentFormatter {

    private fun formatElement(elem: Any): String {
        // Strings are wrapped in single quotes and everything else uses toString, so "a" becomes
        // 'a' and 3 stays 3.
        return if (elem is String) "'$elem'" else "$elem"
    }

    private fun formatList(list: List<Any>): String {
        var listStr = "["
        for (item in list) {
            listStr += formatElement(item) + ","
        }
        // Drops the trailing comma, so an empty list gives "[]".
        listStr = listStr.removeSuffix(",")
        listStr += "]"
        return listStr
    }

    fun listOf(vararg items: Any): List<Any> {
        return kotlin.collections.listOf(*items)
    }

    fun formatArguments(methodArgs: List<Any>): String {
        var argStr = ""
        for (arg in methodArgs) {
            // Only one list level is formatted: ("a", [1,"b"]) gives 'a',[1,'b'].
            argStr += (if (arg is List<*>) formatList(arg as List<Any>) else formatElement(arg)) + ","
        }
        return argStr.removeSuffix(",")
    }
}
