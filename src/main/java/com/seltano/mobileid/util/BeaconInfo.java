/*
 * Expected beacon identifiers as strings; Lombok @Data generates their getters and setters.
 */
package com.seltano.mobileid.util;

import java.io.Serializable;

import lombok.Data;

@Data
public class BeaconInfo implements Serializable {

    private String uuid;
    private String major;
    private String minor;

}
