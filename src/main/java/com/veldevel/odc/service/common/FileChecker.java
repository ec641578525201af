/*
 * Takes the text after the last dot of the name and lower-cases it. If that suffix is not listed,
 * it throws BadArgumentException carrying the suffix.
 */
package com.veldevel.odc.service.common;

import com.veldevel.odc.core.shared.PreConditions;
import com.veldevel.odc.core.shared.constant.ErrorCodes;
import com.veldevel.odc.core.shared.exception.BadArgumentException;

import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Only files whose suffix is in odc.file.allowed-suffixes may be stored.
 */
@Component
public class FileChecker {

    /**
     * Entries are compared as they are, so an entry with capitals never matches the lower-cased
     * suffix.
     */
    @Value("${odc.file.allowed-suffixes}")
    private List<String> allowedSuffixes;

    public void validateSuffix(String fileName) {
        PreConditions.notBlank(fileName, "fileName");
        // "report.CSV" gives "csv". A name without a dot gives an empty suffix.
        String suffix = FilenameUtils.getExtension(fileName).toLowerCase();
        if (!allowedSuffixes.contains(suffix)) {
            throw new BadArgumentException(ErrorCodes.FileSuffixNotAllowed, new Object[] {suffix},
                    ErrorCodes.FileSuffixNotAllowed.getEnglishMessage(new Object[] {suffix}));
        }
    }
}
