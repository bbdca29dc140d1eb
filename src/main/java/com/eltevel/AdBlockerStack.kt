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

        // An empty stack (no pattern yet, or an empty one) shows no ad.
        return show ?: false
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
