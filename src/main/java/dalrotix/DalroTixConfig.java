/*
 * Holds an app's identity (package name, version name, display name) plus priority and flags,
 * either as the shared DEFAULT with empty strings or built through the nested Builder. Priority
 * and flags are fixed at construction, taking the Builder's values, which are zero since the
 * Builder has no methods that set them. The three string fields have setters, so a built config
 * can be completed in place after construction.
 */
package dalrotix;

public class DalroTixConfig {

    private int priority;
    private int flags;
    /**
     * Empty rather than null here, but a Builder-made config copies the Builder's strings, which
     * stay null when their method was never called.
     */
    private String packageName = "";
    private String versionName = "";
    private String appName = "";

    /**
     * A single shared instance. DalroTixConfig does not override equals, so comparing with DEFAULT
     * tests identity.
     */
    public final static DalroTixConfig DEFAULT = new DalroTixConfig();

    private DalroTixConfig() {
    }

    /**
     * Copies every Builder field, so a later change to the Builder does not affect this config.
     */
    private DalroTixConfig(Builder builder) {
        this.priority = builder.priority;
        this.packageName = builder.packageName;
        this.versionName = builder.versionName;
        this.appName = builder.appName;
        this.flags = builder.flags;
    }

    public String getAppName() {
        return appName;
    }

    public int getPriority() {
        return priority;
    }

    public int getFlags() {
        return flags;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getVersionName() {
        return versionName;
    }

    /**
     * Mutates in place; calling any of these setters on DEFAULT changes the one instance shared by
     * every holder.
     */
    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    /**
     * Each build call creates a new config from the current field values, so one Builder can
     * produce several configs.
     */
    public static class Builder {
        private String packageName;
        private String versionName;
        private String appName;
        private int priority = 0;
        private int flags;

        public DalroTixConfig build() {
            return new DalroTixConfig(this);
        }

        public Builder appName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder packageName(String packageName) {
            this.packageName = packageName;
            return this;
        }


        public Builder versionName(String versionName) {
            this.versionName = versionName;
            return this;
        }
    }
}
