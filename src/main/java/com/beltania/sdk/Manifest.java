/*
 * Declares an empty final class in the SDK package, with no members.
 */
package com.beltania.sdk;

public final class Manifest {
}
