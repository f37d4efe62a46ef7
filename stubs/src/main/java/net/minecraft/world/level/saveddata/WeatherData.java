// Stand-in for Minecraft's WeatherData: a level's rain and thunder state and timers.
package net.minecraft.world.level.saveddata;

public class WeatherData extends SavedData {
    private boolean raining;
    private boolean thundering;
    private int rainTime;
    private int clearWeatherTime;

    public boolean isRaining() { return raining; }
    public void setRaining(boolean raining) { this.raining = raining; }
    public boolean isThundering() { return thundering; }
    public void setThundering(boolean thundering) { this.thundering = thundering; }
    public int getRainTime() { return rainTime; }
    public void setRainTime(int rainTime) { this.rainTime = rainTime; }
    public int getClearWeatherTime() { return clearWeatherTime; }
    public void setClearWeatherTime(int clearWeatherTime) { this.clearWeatherTime = clearWeatherTime; }
}
