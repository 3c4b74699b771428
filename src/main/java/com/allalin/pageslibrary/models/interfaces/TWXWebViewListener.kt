/*
 * Declares no members; multistate views take one as a constructor argument.
 */
package com.allalin.pageslibrary.models.interfaces

interface TWXWebViewListener
