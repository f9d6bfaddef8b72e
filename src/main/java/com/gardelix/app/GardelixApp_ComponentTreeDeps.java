/*
 * Empty final class with no fields, methods or explicit constructor.
 */
package com.gardelix.app;

public final class GardelixApp_ComponentTreeDeps {
}
