package com.eltevel

import java.util.LinkedList

object AdBlockerStack {
    var stack: LinkedList<Boolean> = LinkedList()

    fun shouldShow(): Boolean? = stack.peekFirst()

    /**
     * Taking the last entry reloads the pattern from Config, so the sequence cycles.
     */
    fun consume(): Boolean {
        val show = stack.pollFirst()

        if (stack.isEmpty()) {
            AdBlockerStack.refresh()
        }

        return show
    }

    // Exemplo de configuration "10101010111"
    fun refresh(configuration: String = Config.fullAdConfiguration) {
        stack.clear()
        configuration.toCharArray().forEach {
            // '1' means true; any other character means false.
            stack.addLast(it == '1')
        }
    }


}
