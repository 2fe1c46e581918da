/*
 * Checks at runtime whether Espresso or JUnit classes can be loaded by name. Each check runs
 * lazily, once, on the first read of its public getter. Later reads return the cached result, and
 * a ClassNotFoundException counts as false.
 */
package de.dalvorio.mQuestSurvey.ui.utils

class GlobalTestInformation {
    companion object {
        /**
         * Test if Espresso is running.
         */
        private val espressoTestRunning: Lazy<Boolean> = lazy {
            try {
                Class.forName("androidx.test.espresso.Espresso")
                true
            } catch (e: ClassNotFoundException) {
                false
            }
        }

        val isEspressoTestRunning: Boolean
            get() = this.espressoTestRunning.value

        /**
         * Test if unit tests are running.
         */
        private val unitTestsRunning: Lazy<Boolean> = lazy {
            try {
                Class.forName("org.junit.Test")
                true
            } catch (e: ClassNotFoundException) {
                false
            }
        }

        val areUnitTestsRunning: Boolean
            get() = this.unitTestsRunning.value
    }
}
