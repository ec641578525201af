/*
 * A mutable two-value holder with public fields, whose Lombok equals and hashCode compare both
 * sides.
 */
package com.veldevel.odc.common.lang;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class Pair<L, R> {
    public L left;
    public R right;
}
