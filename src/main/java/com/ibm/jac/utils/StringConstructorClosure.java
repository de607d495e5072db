/*
 * Declares an empty package-private class with no members.
 */
package com.ibm.jac.utils;

class StringConstructorClosure
{
}
