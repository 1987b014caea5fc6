/*
 * Declares no members of its own, so it only has what it inherits from BaseModel.
 */
package com.valbeno.common.network.response;

public class FileModel extends BaseModel {
}
