package ru.pelraro.android.inspector.cloud.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Request body for the visits call, serialized by Gson under the snake_case keys given in each
 * SerializedName. Latitude and longitude stay null until their setters run.
 */
public class BodyPostVisit {

    @SerializedName("point_id")
    @Expose
    private Integer point_id;

    @SerializedName("agent_id")
    @Expose
    private Integer agent_id;

    @SerializedName("start_date")
    @Expose
    private Long start_date;

    @SerializedName("latitude")
    @Expose
    private Double latitude;

    @SerializedName("longitude")
    @Expose
    private Double longitude;

    public BodyPostVisit(Integer pointId, Integer agentId, Long startDate) {
        this.point_id = pointId;
        this.agent_id = agentId;
        this.start_date = startDate;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }
}
