package com.ibm.lt;

/**
 * Held by LTengine in a static field.
 */
class collect {
}
