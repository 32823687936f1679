// Stand-in for the hybrid host's StandardFeature: the base class of a native feature. The host calls a
// feature's public methods by name with (IWebview, JSONArray of the page's arguments); the features
// call and override nothing of the base, so it holds no members.
package io.dcloud.common.DHInterface;

public class StandardFeature {
}
