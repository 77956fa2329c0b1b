@NonNullByDefault
package ej.navigation;

import ej.annotation.NonNullByDefault;
