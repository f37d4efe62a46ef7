// Stand-in for Fabric Loader's Version: a mod version as written.
package net.fabricmc.loader.api;

public record Version(String getFriendlyString) {
}
