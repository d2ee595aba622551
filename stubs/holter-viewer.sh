#!/bin/sh
# Stand-in for the Holter viewer program (HView.exe in the Holter program folder, ConsultantSection.holterPath) that
# StudyQueueController starts with the unpacked study folder. Like the viewer, it leaves the report that the send
# path packs: <folder>/report.rtf (ClientWorker.sentToServerHolterStudyFromConsultant, ZipWorker), here an RTF
# listing the study's files and their sizes.
dir=${1:?study folder}
{
    printf '{\\rtf1\\ansi Holter report: %s\\par\n' "$(basename "$dir")"
    for f in "$dir"/*; do
        name=$(basename "$f")
        if [ -f "$f" ] && [ "${name#report.rtf}" = "$name" ]; then
            printf '%s: %s bytes\\par\n' "$name" "$(wc -c < "$f" | tr -d ' ')"
        fi
    done
    printf '}\n'
} > "$dir/report.rtf.part" && mv "$dir/report.rtf.part" "$dir/report.rtf"
