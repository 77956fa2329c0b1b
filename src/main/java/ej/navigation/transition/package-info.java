/**
 * Makes every field, parameter and return value in the transition package non-null unless it is
 * marked Nullable.
 */
@NonNullByDefault
package ej.navigation.transition;

import ej.annotation.NonNullByDefault;
