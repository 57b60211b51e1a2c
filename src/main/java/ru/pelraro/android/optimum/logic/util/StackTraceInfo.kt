package ru.pelraro.android.optimum.logic.util

/**
 * Возвращает короткую строку стек трейса, просто количество фреймов
 */
fun getShortStackTrace(depth: Int) = Thread.currentThread().stackTrace.asSequence()
    .drop(4) // Отбрасываем верхние служебные фреймы
    .filterNot { it.methodName.startsWith("access$") } // Геттеры для приватных полей в зависимых классах, в т.ч data class
    .filterNot {
        // Compiler-made lambda classes or methods would otherwise show up as extra frames between
        // real callers.
        it.className.contains("ExternalSyntheticLambda") || it.methodName.contains("ExternalSyntheticLambda")
    }// Классы и методы, создаваемые компилятором для обработки лямбд
    .filterNot { it.methodName.contains("Nest$") } // Аналогично служебные методы от компилятора, например Nest$onCreate4
    .map { elm ->
        // генерируем пару: имя класса с именем метода (и имя лямбды), номер строки в исходном коде
        val className = elm.className.substringAfterLast('.').substringBefore('$')
        // A name like lambda$onCreate$0 is cut to lambda$onCreate; a name with no second part is
        // kept whole.
        val method =
            if (elm.methodName.startsWith("lambda$")) {
                val lambdaParts = elm.methodName.split('$')
                if (lambdaParts.size >= 2) "lambda$" + lambdaParts[1] else elm.methodName
            } else {
                elm.methodName
            }
        // A negative line number, as with native or unknown frames, prints as "Unknown".
        val lineNum = if (elm.lineNumber >= 0) elm.lineNumber.toString() else "Unknown"

        "$className.$method" to lineNum
    }
    .take(depth)
    .toList()
    .run {
        // Gives "unknown" when filtering leaves no frames or depth is zero or less.
        when {
            isEmpty() -> {
                "unknown"
            }
            else -> {
                buildString {
                    this@run.forEachIndexed { i, (str, num) ->
                        when {
                            // Consecutive frames from the same class and method are merged,
                            // printing only the extra line number. Example: A.run#10 <#12 <B.go#5.
                            i > 0 -> {
                                if (str == this@run[i - 1].first)
                                {
                                    append("<#")
                                    append(num)
                                }
                                else {
                                    append(" <")
                                    append(str)
                                    append("#")
                                    append(num)
                                }
                            }
                            else -> {
                                // The first frame prints in full with no leading separator.
                                append(str)
                                append("#")
                                append(num)
                            }
                        }
                    }
                }
            }
        }
    }
