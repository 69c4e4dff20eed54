/*
 * Configures and runs one Hadoop MapReduce job named "clean" that reads text from the path in
 * args[0] and passes each record through the CleanApi mapper with no reduce phase. It writes Text
 * keys with NullWritable values under args[1] and returns 0 when the job succeeds, 1 otherwise.
 */
package com.teltavik.clean;

import org.apache.hadoop.conf.Configured;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.NullWritable;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapreduce.Job;
import org.apache.hadoop.mapreduce.lib.input.FileInputFormat;
import org.apache.hadoop.mapreduce.lib.output.FileOutputFormat;
import org.apache.hadoop.util.Tool;
import org.apache.hadoop.util.ToolRunner;

/**
 * Runs CleanApi as a map-only job: args[0] is the input path, args[1] the output folder.
 */
public class CleanDriver extends Configured implements Tool {

    public static void main(String[] args) throws Exception {
        // ToolRunner moves generic Hadoop options into the configuration before calling run with
        // the remaining arguments, and that result becomes the exit status.
        System.exit(ToolRunner.run(new CleanDriver(), args));
    }

    @Override
    public int run(String[] args) throws Exception {
        Job job = Job.getInstance(getConf(), "clean");
        job.setJarByClass(CleanDriver.class);
        job.setMapperClass(CleanApi.class);
        // 只有map：mapper写出的就是最终的行
        job.setNumReduceTasks(0);
        job.setOutputKeyClass(Text.class);
        job.setOutputValueClass(NullWritable.class);
        FileInputFormat.addInputPath(job, new Path(args[0]));
        FileOutputFormat.setOutputPath(job, new Path(args[1]));
        return job.waitForCompletion(true) ? 0 : 1;
    }
}
