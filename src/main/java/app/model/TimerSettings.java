package app.model;

/**
 * Signal values of the tuner from /web/signal (e2frontendstatus) in percent: begin the SNR,
 * end the BER, weekday the AGC; enabled marks a receiver that is on but tuned to nothing;
 * description names the service playing.
 */
public class TimerSettings {
    public int begin;
    public int end;
    public int weekday;
    public boolean enabled;
    public String description;
}
