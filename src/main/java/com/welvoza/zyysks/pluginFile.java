/*
 * Declares an empty StandardFeature subclass that adds no methods of its own.
 */
package com.welvoza.zyysks;

import io.dcloud.common.DHInterface.StandardFeature;

public class pluginFile extends StandardFeature {
}
