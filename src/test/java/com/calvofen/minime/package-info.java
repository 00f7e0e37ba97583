/**
 * The app's tests and its start run under Robolectric with native graphics, so that the avatar is
 * really drawn.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
package com.calvofen.minime;

import org.robolectric.annotation.GraphicsMode;
